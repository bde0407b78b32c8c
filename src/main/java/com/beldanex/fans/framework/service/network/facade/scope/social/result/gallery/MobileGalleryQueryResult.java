/*
 * Answers whether a user has a gallery (homepage) and carries its model; the two public fields are
 * set independently, with nothing here tying them together.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.model.GalleryModel;

import java.io.Serializable;

public class MobileGalleryQueryResult extends MobileBaseResult implements Serializable {
    /**
     * 是否有主页
     */
    public Boolean hasGallery;

    /**
     * 主页信息
     */
    public GalleryModel gallery;
}
