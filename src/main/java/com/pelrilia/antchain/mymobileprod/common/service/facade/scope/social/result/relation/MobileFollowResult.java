/*
 * Result object holding one relationship string, whose values the linked UserRelationshipEnum
 * describes; everything else comes from the base result.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.relation;

import com.pelrilia.antchain.mymobileprod.common.service.facade.result.MobileBaseResult;

public class MobileFollowResult extends MobileBaseResult {
    /**
     * 关系
     * {@link com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.enums.UserRelationshipEnum}
     */
    public String relationship;
}
