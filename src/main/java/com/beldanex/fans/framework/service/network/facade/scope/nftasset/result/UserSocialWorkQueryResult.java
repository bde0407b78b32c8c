/*
 * Works list of GalleryThemeItemModel with an Integer total. It has no hasNext flag, unlike the
 * collection result it is paired with in UserCollectionPageQueryResult.
 */
package com.beldanex.fans.framework.service.network.facade.scope.nftasset.result;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;
import com.beldanex.fans.framework.service.network.facade.scope.social.model.GalleryThemeItemModel;

import java.io.Serializable;
import java.util.List;

public class UserSocialWorkQueryResult extends MobileBaseResult implements Serializable {

    /**
     * 数组
     */
    public List<GalleryThemeItemModel>  workList;

    /**
     * 总数量
     */
    public Integer total;
}
