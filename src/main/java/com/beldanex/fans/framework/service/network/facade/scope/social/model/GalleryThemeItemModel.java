/*
 * Serializable holder for one gallery theme item: goods, SKU and NFT ids, file and mini-image
 * references, a detail jump URL and an index.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.model;

import java.io.Serializable;

public class GalleryThemeItemModel implements Serializable {
    public String key;
    public String goodsId;
    public String skuId;
    public String nftId;
    public String nftType;
    public String nftName;
    public String title;
    public String fileUrl;
    public String fileId;
    public String miniImageUrl;
    public String miniFileId;
    public String detailJumpUrl;
    public String itemOwningType;
    public String itemId;
    public String author;
    public String nftBgImgUrl;
    /**
     * A wrapper type, so the index may be null when unset.
     */
    public Integer index;

}
