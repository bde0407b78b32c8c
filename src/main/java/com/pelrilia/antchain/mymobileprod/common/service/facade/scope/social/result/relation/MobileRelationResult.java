/*
 * Holds one relationship string carrying a UserRelationshipEnum value as text; its fields match
 * MobileFollowResult field for field.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.relation;

import com.pelrilia.antchain.mymobileprod.common.service.facade.result.MobileBaseResult;

public class MobileRelationResult extends MobileBaseResult {
    /**
     * 关系
     * {@link com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.enums.UserRelationshipEnum}
     */
    public String relationship;
}
