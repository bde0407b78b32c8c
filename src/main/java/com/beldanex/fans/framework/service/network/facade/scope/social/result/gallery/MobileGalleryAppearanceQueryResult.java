/*
 * Holds the list of gallery appearance models returned by an appearance query, as a plain
 * serializable reply object.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.result.gallery;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.model.GalleryAppearanceModel;

import java.io.Serializable;
import java.util.List;

public class MobileGalleryAppearanceQueryResult extends MobileBaseResult implements Serializable {

    /**
     * Starts null, and nothing here replaces it with an empty list.
     */
    public List<GalleryAppearanceModel> galleryAppearanceModelList;
}
