package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.relation;

import com.pelrilia.antchain.mymobileprod.common.service.facade.request.base.MobileBaseRequest;

/**
 * 关注接口
 */
public class MobileFollowRequest extends MobileBaseRequest {

    /**
     * 关注来源
     */
    public String followSource;

    /**
     * 目标用户
     */
    public String targetUid;
}
