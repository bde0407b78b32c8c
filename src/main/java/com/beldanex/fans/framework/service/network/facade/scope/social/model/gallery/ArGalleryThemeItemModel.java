/*
 * Serializable ArGallery theme item: SKU and NFT ids, resource and thumbnail URLs, file ids, an
 * MD5 and an index.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.model.gallery;

import java.io.Serializable;
import java.util.List;

public class ArGalleryThemeItemModel implements Serializable {
    public String key;
    public String skuId;
    public String nftId;
    public String nftType;
    public String title;
    public String resourceUrl;
    public String thumbnailUrl;
    public String itemOwningType;
    public String author;
    public String nftBgUrl;
    public Integer index;
    public String skuDesc;
    public String resourceMd5;
    public String resourceFileId;
    public String originFileId;
    public String thumbnailFileId;
    /**
     * Same type as its owner, so items nest to any depth; null until set.
     */
    public List<ArGalleryThemeItemModel> subItemList;
}
