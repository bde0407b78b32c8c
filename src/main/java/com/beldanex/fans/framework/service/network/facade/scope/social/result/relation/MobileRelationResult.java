/*
 * Returns the relationship between users as a single string, the same shape as the follow reply.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.result.relation;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;

import java.io.Serializable;

public class MobileRelationResult extends MobileBaseResult implements Serializable {

    public String relationship;
}
