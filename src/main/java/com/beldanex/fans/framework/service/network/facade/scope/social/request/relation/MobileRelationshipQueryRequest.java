/*
 * Extends MobileBaseRequest with two user ids, uid and targetUid, both strings that start null.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.request.relation;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseRequest;

import java.io.Serializable;

public class MobileRelationshipQueryRequest extends MobileBaseRequest implements Serializable {
    public String uid;

    public String targetUid;

}
