/*
 * Records one transfer from a user's side: a role, two separate price fields, three Date
 * timestamps for order, submit and finish, and identifiers for the order, SKU and NFT.
 */
package com.beldanex.fans.framework.service.network.facade.scope.nftasset.model;

import java.io.Serializable;
import java.util.Date;

public class UserTransferHistory implements Serializable {

    public String role;

    /**
     * priceCent and priceIntegral are both boxed Longs, so either can be null independently of the
     * other.
     */
    public Long priceCent;

    public Long priceIntegral;

    public Date orderTime;

    public Date submitTime;

    public Date finishTime;

    public String transferType;

    public String fromUserName;

    public String toUserName;

    public String orderNo;

    public String miniImageUrl;

    public String skuName;

    public String nftName;

    public String nftId;

    public String bizId;

    public String bizMark;

}
