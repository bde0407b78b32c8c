/*
 * Declares a single signed remote call that fetches an AR gallery theme. @OperationType binds it
 * to an operation in the same social facade namespace that GalleryService uses.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social;

import com.alipay.mobile.framework.service.annotation.OperationType;
import com.alipay.mobile.framework.service.annotation.SignCheck;
import com.beldanex.fans.framework.service.network.facade.scope.social.request.gallery.MobileArGalleryThemeQueryRequest;
import com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery.MobileArGalleryThemeQueryResult;

public interface ArGalleryService {

    /**
     * The theme to load is given by the request object. The result is its own AR type, separate
     * from the detail result that GalleryService returns.
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.queryArGalleryThemeById")
    @SignCheck
    MobileArGalleryThemeQueryResult queryArGalleryThemeById(
            MobileArGalleryThemeQueryRequest queryRequest);

}
