/*
 * Returns the current draft of a gallery theme together with the gallery it belongs to, as two
 * public model fields on the base reply, both null until set.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.model.GalleryModel;
import com.beldanex.fans.framework.service.network.facade.scope.social.model.GalleryThemeModel;

import java.io.Serializable;

public class MobileGalleryThemeDraftQueryResult extends MobileBaseResult implements Serializable {

    /**
     * 获取当前画廊主题草稿
     */
    public GalleryThemeModel galleryTheme;

    /**
     * 获取画廊主题专辑信息
     */
    public GalleryModel galleryModel;

}
