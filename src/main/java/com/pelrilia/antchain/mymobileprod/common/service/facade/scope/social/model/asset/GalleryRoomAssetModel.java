/*
 * Serializable public-field record describing one asset. It holds identifiers, the resource file
 * with its link and MD5, display text, thumb-up and heat display values, and gallery placement.
 * Many of its field names match GalleryRoomShowcaseModel.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.asset;

import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.room.ResourceModel;

import java.io.Serializable;
import java.util.List;

public class GalleryRoomAssetModel implements Serializable {

    /**
     * 唯一信息键
     */
    public String key;

    /**
     * nft id
     */
    public String nftId;
    /**
     * sku资源id
     */
    public String skuId;

    /**
     * sku类型
     */
    public String skuType;

    /**
     * This is the only field with an initializer, so a new instance reads false rather than null
     * unless a caller or deserializer overwrites it.
     */
    public Boolean isAiPicture = false;

    public String thumbnailUrl;

    public String resourceFileId;

    public String resourceUrl;

    public String resourceMd5;

    public String nftName;

    public String ipType;

    public String title;

    public String author;

    /**
     * Extra resource entries, each with its own type, file id, link and MD5; may be null.
     */
    public List<ResourceModel> fileInfoList;

    public Integer thumbNum;

    public String thumbNumStr;

    public Boolean hasThumbUp;

    public String bizType;

    public String acLevel;


    /**
     * 热力值属性
     */
    public String heatIcon;

    public String heatStr;

    public String heatDetailUrl;

    public Boolean heatIsPositive;

    public Boolean inGallery;

    /**
     * Boxed, so null here is distinct from index 0.
     */
    public Integer inGalleryIndex;

    public String nftBgUrl;

    public String detailJumpUrl;

    public String renderConfigUrl;
}
