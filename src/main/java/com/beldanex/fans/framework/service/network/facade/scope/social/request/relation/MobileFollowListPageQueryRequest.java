/*
 * Paged request on MobileBasePageRequest; its only own field is the targetUid described below.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.request.relation;

import com.beldanex.fans.framework.service.network.facade.base.MobileBasePageRequest;

import java.io.Serializable;

public class MobileFollowListPageQueryRequest extends MobileBasePageRequest implements Serializable {

    /**
     * 查询指定id对应关注列表
     */
    public String targetUid;
}
