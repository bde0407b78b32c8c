/*
 * Serializable ArGallery theme: skin type, image URLs, title, introduction, theme id, resource
 * URLs with an MD5 and file id, and its items.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.model.gallery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ArGalleryThemeModel implements Serializable {

    public String skinType;
    /**
     * Starts as an empty ArrayList, so it is non-null unless reassigned.
     */
    public List<ArGalleryThemeItemModel> themeItemList = new ArrayList<>();
    public String shelfImgUrl;
    public String prospectImgUrl;
    public String title;
    public String gltfResourceUrl;
    public String arResourceUrl;
    public String bgImgUrl;
    public String introduction;
    public String themeId;
    public String arResourceMd5;
    public String arResourceFileId;
}
