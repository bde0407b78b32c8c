/*
 * Groups NftAssetDetailResponse entries under a type name and SKU type, with a count and a hasNext
 * flag for paging.
 */
package com.beldanex.fans.framework.service.network.facade.scope.nftasset.model;

import java.io.Serializable;
import java.util.List;

public class NftAssetGroup implements Serializable {

    /**
     * 分组后的类型名称
     */
    public String typeName;

    public String skuType;

    /**
     * 数量
     */
    public Integer count;

    /**
     * 是否有更多
     */
    public Boolean hasNext;

    public List<NftAssetDetailResponse> assetList;
}
