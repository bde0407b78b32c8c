/*
 * Request shared by all three sale-scheme calls. Its three public string fields start with fixed
 * defaults that a caller may overwrite before sending.
 */
package com.beldanex.fans.framework.service.network.facade.scope.salescheme;

import java.io.Serializable;

public class SubscribeRequest implements Serializable {
    public String actionSource = "NftIndex";// 默认传NftIndex
    public String productType = "NFT";// 默认传NFT
    public String subject = "SC";// 默认传SC
}
