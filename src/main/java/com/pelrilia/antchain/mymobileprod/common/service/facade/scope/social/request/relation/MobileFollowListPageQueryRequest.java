package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.relation;

import com.pelrilia.antchain.mymobileprod.common.service.facade.request.base.MobileBasePageRequest;

/**
 * 获取关注列表
 */
public class MobileFollowListPageQueryRequest extends MobileBasePageRequest {
    /**
     * 待查询用户id
     */
    public String targetUid;
}
