/*
 * Supplies a space loading page in a newer shape: loading-page resources, a custom resource, page
 * info and total download size as number and text. It adds offline package fields, the latest
 * version string, app ID, space ID and a force-update flag, with a Long latest version, and a
 * minimum byte count and prompt text for Wi-Fi downloads.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.space;

import com.pelrilia.antchain.mymobileprod.common.service.facade.result.MobileBaseResult;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.common.model.MPaasCustomResourceModel;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.space.MobileLoadingPageModel;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.space.MobileLoadingPageResourceModel;

import java.util.List;

/**
 * All fields are nullable wrappers, so an unset forceUpdateSpaceH5 reads null, not false.
 */
public class MobileQueryLoadingPageV2Result extends MobileBaseResult {

    /**
     * 空间资源
     */
    public List<MobileLoadingPageResourceModel> resourceList;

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

    /**
     * 最新版本
     */
    public Long version;

    /**
     * 空间离线包版本号
     */
    public String latestSpaceH5Version;

    /**
     * 空间离线包AppId
     */
    public String spaceH5AppId;

    /**
     * 空间ID
     */
    public String spaceId;

    /**
     * 强制更新
     */
    public Boolean forceUpdateSpaceH5;

    /**
     * wifi下载最小字节数
     */
    public Long minWifiDownloadByte;

    /**
     * wifi下载提示文案
     */
    public String wifiDownloadPrompt;

}
