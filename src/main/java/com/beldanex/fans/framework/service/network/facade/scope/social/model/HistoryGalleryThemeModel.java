/*
 * Serializable pairing of a GalleryAppearanceModel with a GalleryThemeModel; both start null.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.model;

import java.io.Serializable;

public class HistoryGalleryThemeModel implements Serializable {
    public GalleryAppearanceModel appearance;
    public GalleryThemeModel galleryTheme;


}
