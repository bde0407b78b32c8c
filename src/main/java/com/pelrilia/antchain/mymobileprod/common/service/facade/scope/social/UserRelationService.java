package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social;

import com.alipay.mobile.framework.service.annotation.OperationType;
import com.alipay.mobile.framework.service.annotation.SignCheck;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.relation.MobileFollowRequest;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.relation.MobileFollowResult;

/**
 * 用户关系服务
 */
public interface UserRelationService {

    /**
     * 关注
     */
    @SignCheck
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.follow")
    MobileFollowResult follow(MobileFollowRequest request);
}
