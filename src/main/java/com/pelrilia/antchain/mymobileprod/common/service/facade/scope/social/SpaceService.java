package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social;

import com.alipay.mobile.framework.service.annotation.OperationType;
import com.alipay.mobile.framework.service.annotation.SignCheck;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.space.MobileQueryLoadingPageV2Request;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.space.MobileQueryLoadingPageV2Result;

/**
 * 社交功能
 */
public interface SpaceService {

    /**
     * 查询加载页
     */
    @SignCheck
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.queryLoadingPageV2")
    MobileQueryLoadingPageV2Result queryLoadingPageV2(MobileQueryLoadingPageV2Request request);

}
