/*
 * Paged request for an nft's transfer history, where PageRequest supplies the paging fields and
 * this class adds only the nft id.
 */
package com.beldanex.fans.framework.service.network.facade.scope.nftasset.request;

import com.beldanex.fans.framework.service.network.facade.base.PageRequest;

import java.io.Serializable;

public class NftTransferHistoryRequest extends PageRequest implements Serializable {

    /**
     *nftId
     */
    public String nftId;
}
