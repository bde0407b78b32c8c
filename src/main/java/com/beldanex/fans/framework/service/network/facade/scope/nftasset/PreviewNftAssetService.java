/*
 * Declares the remote preview calls for NFT content: an asset-package detail by key, a model file
 * by file id, and an item detail by key. As in NftAssetService, each method is tied to its remote
 * operation by the @OperationType string and carries @SignCheck.
 */
package com.beldanex.fans.framework.service.network.facade.scope.nftasset;

import com.alipay.mobile.framework.service.annotation.OperationType;
import com.alipay.mobile.framework.service.annotation.SignCheck;
import com.beldanex.fans.framework.service.network.facade.scope.item.result.GetNftItemDetailResult;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.request.PreviewNftAssetDetailByKeyRequest;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.request.PreviewNftItemDetailByKeyRequest;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.request.PreviewNftModelByFileIdRequest;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.result.PreviewNftAssetDetailByKeyResult;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.result.PreviewNftModelByFileIdResult;

/**
 * previewNftItemDetailByKey returns GetNftItemDetailResult from the item scope rather than a
 * preview-specific result, so fields added to or removed from that class affect this call as well.
 */
public interface PreviewNftAssetService {


    /**
     * NFT资产包详情预览
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.nftasset.previewNftAssetDetailByKey")
    @SignCheck
    PreviewNftAssetDetailByKeyResult previewNftAssetDetailByKey(PreviewNftAssetDetailByKeyRequest request);

    /**
     * 预览NFT 资产中 模型
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.nftasset.previewNftModelByFileId")
    @SignCheck
    PreviewNftModelByFileIdResult previewNftModelByFileId(PreviewNftModelByFileIdRequest request);

    /**
     * 通过商品 key预览NFT 商品 详情
     */
    @OperationType("com.pelrilia.antchain.mymobileprod.service.nftasset.previewNftItemDetailByKey")
    @SignCheck
    GetNftItemDetailResult previewNftItemDetailByKey(PreviewNftItemDetailByKeyRequest request);
}
