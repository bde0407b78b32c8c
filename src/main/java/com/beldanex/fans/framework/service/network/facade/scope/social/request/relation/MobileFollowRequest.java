/*
 * Extends MobileBaseRequest with the two string fields described below, a target uid and a source.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.request.relation;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseRequest;

import java.io.Serializable;

public class MobileFollowRequest extends MobileBaseRequest implements Serializable {

    /**
     * 被关注用户id
     */
    public String targetUid;

    /**
     * 关注来源
     */
    public String followSource;

}
