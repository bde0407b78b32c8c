/*
 * Carries a fetched gallery as a public field inside the mobile base result type.
 */
package com.beldanex.fans.biz.argallery;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;

class FetchGalleryResult extends MobileBaseResult {

    public ArGallery gallery;

    public FetchGalleryResult(ArGallery gallery) {
        this.gallery = gallery;
    }
}
