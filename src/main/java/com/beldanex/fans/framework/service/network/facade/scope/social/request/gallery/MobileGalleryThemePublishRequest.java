/*
 * Request built on MobileBaseRequest carrying a theme id, skin id and type, introduction texts and
 * a list of theme items.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.request.gallery;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseRequest;
import com.beldanex.fans.framework.service.network.facade.scope.social.model.GalleryThemeItemModel;

import java.io.Serializable;
import java.util.List;

public class MobileGalleryThemePublishRequest extends MobileBaseRequest implements Serializable {

    public String themeId;

    public String skinId;

    /**
     * Reuses the model item type, so each entry carries its own index; the list is null until set.
     */
    public List<GalleryThemeItemModel> itemList;

    public String introduction;

    public String introductionDetail;

    public String skinType;

    /**
     * 是否自动发Mini-feed, 默认false
     */
    public Boolean autoPubMiniFeed = false;

}
