/*
 * Declares the remote calls the mobile client makes for NFT assets: listing and grouping owned
 * assets, fetching asset detail and transfer history, querying collections, categories, SKUs and
 * model files, and generating display or head images. Each method is bound by its @OperationType
 * string to a remote operation and carries @SignCheck, so renaming a Java method does not change
 * the operation invoked, but editing the string does. Paged listings take PageRequest or a
 * dedicated paged request, while queryUserCollection, queryWorkCollection and getAssetCategoryList
 * take no arguments at all.
 */
package com.beldanex.fans.framework.service.network.facade.scope.nftasset;

import com.alipay.mobile.framework.service.annotation.OperationType;
import com.alipay.mobile.framework.service.annotation.SignCheck;
import com.beldanex.fans.framework.service.network.facade.base.PageRequest;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.request.AccessImageByNftIdAndFileIdRequest;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.request.CategoryAssetsQueryRequest;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.request.GenerateImageShowByNftIdRequest;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.request.GenerateNftHeadImageRequest;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.request.MobileUserWorksPageQueryRequest;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.request.NftAssetDetailRequest;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.request.NftTransferHistoryRequest;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.request.QueryNftModelFileIdListRequest;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.request.QuerySkuRequest;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.request.SkuSearchOptionsRequest;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.request.UserCollectionPageQueryRequest;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.result.AccessImageByNftIdAndFileIdResult;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.result.GenerateImageShowByNftIdResult;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.result.GenerateNftHeadImageResult;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.result.NftAssetDetailResult;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.result.NftAssetGroupResult;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.result.NftAssetListResult;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.result.NftGalleryAssetDetailRequest;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.result.NftTransferHistoryListResult;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.result.QueryNftModelFileIdListResult;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.result.QuerySkuResult;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.result.SkuSearchOptionsResult;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.result.UserCollectionPageQueryResult;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.result.UserCollectionQueryResult;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.result.UserSocialAssetsByCategoryResult;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.result.UserSocialCategoryAssetQueryResult;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.result.UserSocialCollectionQueryResult;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.result.UserSocialWorkQueryResult;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.result.UserTransferHistoryListResult;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.result.UserWorksPageQueryResult;

/**
 * getNftAssetDetailByNftId and getGalleryNftAssetDetail both return NftAssetDetailResult, so a
 * change to that result type reaches both calls; the gallery variant takes
 * NftGalleryAssetDetailRequest, which is imported from the result package rather than the request
 * package. queryUserCollection and queryUserCollectionByPage are separate operations with
 * different result types, UserCollectionQueryResult and UserCollectionPageQueryResult, so
 * switching between them changes the shape the caller reads. Likewise getNftAssetsByCategory takes
 * a plain PageRequest and returns NftAssetGroupResult, whereas getAssetsByCategory takes a
 * CategoryAssetsQueryRequest and returns UserSocialAssetsByCategoryResult.
 */
public interface NftAssetService {

    /**
     * 获取区域艺术品
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.nftasset.getNftAssets")
    @SignCheck
    NftAssetListResult getNftAssets(PageRequest request);

    /**
     * 按分类获取区域艺术品
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.nftasset.getNftAssetsByCategory")
    @SignCheck
    NftAssetGroupResult getNftAssetsByCategory(PageRequest request);


    /**
     * 根据nftId查询NFT资产详情
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.nftasset.getNftAssetDetailByNftId")
    @SignCheck
    NftAssetDetailResult getNftAssetDetailByNftId(NftAssetDetailRequest request);

    /**
     * 查询nft转赠历史
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.nftasset.getNftTransferHistory")
    @SignCheck
    NftTransferHistoryListResult getNftTransferHistory(NftTransferHistoryRequest request);

    /**
     * 获取用户转赠历史
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.nftasset.getUserTransferHistory")
    @SignCheck
    UserTransferHistoryListResult getUserTransferHistory(PageRequest request);

    /**
     * 获取画廊NFT资产详情
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.nftasset.getGalleryNftAssetDetail")
    @SignCheck
    NftAssetDetailResult getGalleryNftAssetDetail(NftGalleryAssetDetailRequest request);

    /**
     * 查询NFT模型
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.nftasset.queryNftModelFileIdList")
    @SignCheck
    QueryNftModelFileIdListResult queryNftModelFileIdList(QueryNftModelFileIdListRequest request);

    /**
     * 查询用户收藏的业务对象
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.nftasset.queryUserCollection")
    @SignCheck
    UserCollectionQueryResult queryUserCollection();

    /**
     * 查询用户收藏的画作
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.nftasset.queryWorkCollection")
    @SignCheck
    UserSocialWorkQueryResult queryWorkCollection();

    /**
     * 查询用户收藏的展览
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.nftasset.queryExhibitCollection")
    @SignCheck
    UserSocialCollectionQueryResult queryExhibitCollection(PageRequest request);

    /**
     * 获取画作分类
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.nftasset.getAssetCategoryList")
    @SignCheck
    UserSocialCategoryAssetQueryResult getAssetCategoryList();


    /**
     * 获取分类下的画作列表
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.nftasset.getAssetsByCategory")
    @SignCheck
    UserSocialAssetsByCategoryResult getAssetsByCategory(CategoryAssetsQueryRequest request);

    /**
     * 根据nftId和文件id查询文件地址
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.nftasset.accessImageByNftIdAndFileId")
    @SignCheck
    AccessImageByNftIdAndFileIdResult accessImageByNftIdAndFileId(AccessImageByNftIdAndFileIdRequest request);

    /**
     * 根据nftId生成作品秀原画或大图
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.nftasset.generateImageShowByNftId")
    @SignCheck
    GenerateImageShowByNftIdResult generateImageShowByNftId(GenerateImageShowByNftIdRequest request);

    /**
     * 生成nft头像
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.nftasset.generateNftHeadImage")
    @SignCheck
    GenerateNftHeadImageResult generateNftHeadImage(GenerateNftHeadImageRequest request);

    /**
     * 根据skuid查询sku信息
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.nftasset.querySkuInfoBySkuId")
    @SignCheck
    QuerySkuResult querySkuInfoBySkuId(QuerySkuRequest request);

    /**
     * 查询当前用户作品
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.nftasset.queryUserWorksListByPage")
    @SignCheck
    UserWorksPageQueryResult queryUserWorksListByPage(MobileUserWorksPageQueryRequest request);

    /**
     * 查询当前用户收藏
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.nftasset.queryUserCollectionByPage")
    @SignCheck
    UserCollectionPageQueryResult queryUserCollectionByPage(UserCollectionPageQueryRequest request);

    /**
     * 查询藏品筛选项
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.nftasset.querySkuSearchOptions")
    @SignCheck
    SkuSearchOptionsResult querySkuSearchOptions(SkuSearchOptionsRequest request);
}
