/*
 * Describes one NFT asset with its chain identifiers and the files it contains as NftAssetItem
 * entries.
 */
package com.beldanex.fans.framework.service.network.facade.scope.nftasset.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class NftAssetDetailResponse implements Serializable {

    public String nftId;

    public String nftName;

    public String title;

    public String miniImageUrl;

    public String description;

    public String author;

    public String publishTime;

    /**
     * A Date, while publishTime and transferTime are Strings, so the three times are not read the
     * same way.
     */
    public Date orderTime;

    public String status;

    public String transferTime;

    public String bizId;

    public String itemUrl;

    public String currentBcid;

    public String contractId;

    public String bizType;

    public String nodeType;

    //标记
    public String bizMark;

    //展示标签
    public String displayLabel;

    /**
     * Null unless set; NftAssetGroup in turn lists these responses in its assetList.
     */
    public List<NftAssetItem> items;

}
