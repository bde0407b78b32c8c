/*
 * Returns the skins available for gallery themes as a list, plus a flag that marks recently
 * obtained ones; both are null until set.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.model.GalleryThemeSkinModel;

import java.io.Serializable;
import java.util.List;

public class MobileGalleryThemeSkinQueryResult extends MobileBaseResult implements Serializable {
    /**
     * 画廊主题皮肤列表
     */
    public List<GalleryThemeSkinModel> skinList;

    /**
     * 近期新获得
     */
    public Boolean hasRecentAchieve;
}
