package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.relation;

import com.pelrilia.antchain.mymobileprod.common.service.facade.request.base.MobileBaseRequest;

/**
 * 查一个人的关系
 */
public class MobileRelationshipQueryRequest extends MobileBaseRequest {

    /**
     * 用户uid
     */
    public String uid;

    /**
     * 待查询用户
     */
    public String targetUid;
}
