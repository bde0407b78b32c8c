/*
 * Records one entry in an NFT's transfer history: parties, order time, transaction hash, history
 * type and a boxed upgrade flag that may be null.
 */
package com.beldanex.fans.framework.service.network.facade.scope.nftasset.model;

import java.io.Serializable;
import java.util.Date;

public class NftTransferHistory implements Serializable {

    public String owner;

    public String seller;

    public String author;

    public Date orderTime;

    public String fromUserName;

    public String toUserName;

    public String txHash;

    public String historyType;

    public Boolean upgrade;

}
