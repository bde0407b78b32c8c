/*
 * Page of gallery room assets with their categories, plus a total count, the current gallery's
 * asset count and that gallery's asset cap. All fields are boxed, so each may be null; hasNext
 * tells the caller whether more assets remain beyond this page.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.room;

import com.pelrilia.antchain.mymobileprod.common.service.facade.result.MobileBaseResult;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.asset.GalleryRoomAssetCategoryModel;
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.asset.GalleryRoomAssetModel;

import java.util.List;

public class MobileGalleryRoomAssetPageQueryResult extends MobileBaseResult {
    /**
     * 总数量
     */
    public Integer totalNum;
    /**
     * 当前展馆物料总数
     */
    public Integer currentGalleryAssetNum;
    /**
     * 当前展馆最大物料数量
     */
    public Integer currentGalleryMaxAssetNum;
    /**
     * 物料分类
     */
    public List<GalleryRoomAssetCategoryModel> assetCategoryList;
    /**
     * 物料信息
     */
    public List<GalleryRoomAssetModel> assetList;
    /**
     * 是否还有物料
     */
    public Boolean hasNext;
}
