/*
 * Collection page of GalleryThemeItemModel entries with an Integer total and a Boolean hasNext. It
 * is nested inside UserCollectionPageQueryResult, and hasNext may be null as well as true or
 * false.
 */
package com.beldanex.fans.framework.service.network.facade.scope.nftasset.result;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.model.GalleryThemeItemModel;

import java.io.Serializable;
import java.util.List;

public class UserSocialCollectionQueryResult extends MobileBaseResult implements Serializable {

    /**
     * 作品总数
     */
    public Integer total;

    /**
     * 收藏列表
     */
    public List<GalleryThemeItemModel> collectionList;

    /**
     * 是否有更多
     */
    public Boolean hasNext;


}
