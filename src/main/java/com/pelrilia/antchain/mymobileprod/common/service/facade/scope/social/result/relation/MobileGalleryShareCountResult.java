/*
 * Adds one nullable Integer share count to the base result; it stays null unless something sets
 * it.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.relation;

import com.pelrilia.antchain.mymobileprod.common.service.facade.result.MobileBaseResult;

public class MobileGalleryShareCountResult extends MobileBaseResult {
    /**
     * 分享数量
     */
    public Integer count;
}
