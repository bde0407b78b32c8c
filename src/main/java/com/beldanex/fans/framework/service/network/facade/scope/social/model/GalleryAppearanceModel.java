/*
 * Serializable holder of a gallery appearance's id, image URL and two name strings.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.model;

import java.io.Serializable;

public class GalleryAppearanceModel implements Serializable {
    public String id;

    public String imgUrl;

    public String name;

    public String nameCn;


}
