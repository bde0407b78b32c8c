/*
 * Serializable holder of three gallery strings: two id fields and a name.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.model.gallery;

import java.io.Serializable;

public class ArGalleryModel implements Serializable {
    public String galleryId;
    public String galleryIdStr;
    public String galleryName;
}
