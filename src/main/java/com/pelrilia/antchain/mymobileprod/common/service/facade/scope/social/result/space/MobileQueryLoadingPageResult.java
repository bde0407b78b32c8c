/*
 * Supplies a space loading page: space resources, one custom resource, page info, and the total
 * download size as a Long and as display text, which nothing here keeps in step.
 * MobileQueryLoadingPageV2Result repeats these fields with a different resource list type.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.space;

import com.pelrilia.antchain.mymobileprod.common.service.facade.result.MobileBaseResult;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.common.model.MPaasCustomResourceModel;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.space.MobileLoadingPageModel;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.space.MobileSpaceResourceModel;

import java.util.List;

public class MobileQueryLoadingPageResult extends MobileBaseResult {

    /**
     * 空间资源
     */
    public List<MobileSpaceResourceModel> spaceResourceList;

    /**
     * 自定义资源
     */
    public MPaasCustomResourceModel customResource;

    /**
     * 加载页面信息
     */
    public MobileLoadingPageModel loadingPageInfo;

    /**
     * 总下载量
     */
    public Long totalSize;

    /**
     * 总下载量-字符串
     */
    public String totalSizeStr;


}
