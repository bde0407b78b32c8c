/*
 * Holds two lists of GalleryThemeItemModel, one of created works and one of collected or gifted
 * works. It has no counts or paging flags, unlike the paged social query results.
 */
package com.beldanex.fans.framework.service.network.facade.scope.nftasset.result;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.model.GalleryThemeItemModel;

import java.io.Serializable;
import java.util.List;

public class UserCollectionQueryResult extends MobileBaseResult implements Serializable {

    /**
     * 创建作品
     */
    public List<GalleryThemeItemModel>  worksList;

    /**
     * 收藏 赠送作品
     */
    public List<GalleryThemeItemModel>  collectionList;

}
