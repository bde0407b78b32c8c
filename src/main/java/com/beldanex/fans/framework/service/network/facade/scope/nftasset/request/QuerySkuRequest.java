/*
 * Serializable request holding only a sku id string.
 */
package com.beldanex.fans.framework.service.network.facade.scope.nftasset.request;

import java.io.Serializable;

public class QuerySkuRequest implements Serializable {

    /**
     * 藏品skuId
     */
    public String skuId;

}
