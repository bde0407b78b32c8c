/*
 * Result describing one sku: its id, title, mini image url, business type and a list of
 * NftAssetItem entries, the same item type the detail results use. Every field starts null until
 * set.
 */
package com.beldanex.fans.framework.service.network.facade.scope.nftasset.result;

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.model.NftAssetItem;

import java.io.Serializable;
import java.util.List;

public class QuerySkuResult extends MobileBaseResult implements Serializable {

    /**
     * 藏品skuId
     */
    public String skuId;

    /**
     * 机构艺术品
     */
    public List<NftAssetItem> items;

    /**
     * 标题
     */
    public String title;

    /**
     * miniImageUrl
     */
    public String miniImageUrl;

    /**
     * 业务类型
     */
    public String bizType;

}
