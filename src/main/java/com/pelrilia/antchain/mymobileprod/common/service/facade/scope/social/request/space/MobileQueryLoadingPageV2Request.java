/*
 * Second loading page query: instead of a space id, it carries a preview id, the client H5
 * version, a loading business id and a scene type.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.space;

import com.pelrilia.antchain.mymobileprod.common.service.facade.request.base.MobileBaseRequest;

/**
 * loading页服务接口
 *
 * @param mPaasH5Version 启动请求参数
 */
public class MobileQueryLoadingPageV2Request extends MobileBaseRequest {

    public String previewId;

    public String mPaasH5Version;

    public String loadingBizId;

    public String loadingSceneType;
}
