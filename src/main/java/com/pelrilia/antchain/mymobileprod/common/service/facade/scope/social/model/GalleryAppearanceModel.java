/*
 * Serializable holder for an item's id, names and image link, which callers set and read directly
 * through public fields.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model;

import java.io.Serializable;

public class GalleryAppearanceModel implements Serializable {

    /**
     * nft id
     */
    public String id;

    public String name;

    public String nameCn;

    public String imgUrl;
}
