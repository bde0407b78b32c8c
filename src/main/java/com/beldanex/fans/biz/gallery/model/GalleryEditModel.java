package com.beldanex.fans.biz.gallery.model;

import com.beldanex.fans.framework.service.network.facade.scope.social.model.GalleryThemeItemModel;

import java.io.Serializable;
import java.util.List;

/**
 * The gallery being edited, handed between the edit, select and drag screens in a Bundle
 * ("drag_list", "in_use_list") and sent with a draft or publish request.
 */
public class GalleryEditModel implements Serializable {
    public List<GalleryThemeItemModel> itemList;
}
