/*
 * Returns the relationship string after a follow action, held in one public field.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.result.relation;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;

import java.io.Serializable;

public class MobileFollowResult extends MobileBaseResult implements Serializable {

    public String relationship;
}
