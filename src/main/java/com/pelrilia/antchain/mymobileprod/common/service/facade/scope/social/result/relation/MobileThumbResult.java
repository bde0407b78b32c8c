/*
 * Adds a nullable Boolean telling whether the like succeeded; null, unlike false, means it was
 * never set.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.relation;

import com.pelrilia.antchain.mymobileprod.common.service.facade.result.MobileBaseResult;

public class MobileThumbResult extends MobileBaseResult {
    /**
     * 是否点赞成功
     */
    public Boolean success;
}
