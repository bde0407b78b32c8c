/*
 * Serializable public-field record for one showcase entry. It holds the entry's index and ids, the
 * asset's resource and thumbnail details, heat, bonus and sku heat display values, thumb-up data
 * and extra resource files. Most field names match GalleryRoomAssetModel, and toString turns most
 * fields into one line of text.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.room;

import java.io.Serializable;
import java.util.List;

public class GalleryRoomShowcaseModel implements Serializable {

    /**
     * Boxed, so an entry built without an index holds null, not 0.
     */
    public Integer index;

    public String showcaseId;

    public String showcaseType;

    public String key;

    public String nftId;

    public String skuId;

    public String skuType;

    /**
     * Defaults to false, while every other Boolean here starts as null.
     */
    public Boolean isAiPicture = false;

    public String title;

    public String nftName;

    public String author;

    public String thumbnailFileId;

    public String thumbnailUrl;

    public String resourceFileId;

    public String resourceUrl;

    public String resourceMd5;

    public String nftBgUrl;

    public String heatIcon;

    public String heatStr;

    public String heatDetailUrl;

    public Boolean heatIsPositive;

    public Boolean hasBonus;

    public String bonusCoefficientStr;

    public String detailJumpUrl;

    public String skuHeatStr;

    public Boolean skuHeatIsPositive;

    public String renderConfigUrl;

    public String ipType;

    public Integer thumbNum;

    public String thumbNumStr;

    public Boolean hasThumbUp;

    public String bizType;

    public String acLevel;

    /**
     * Each ResourceModel carries its own type, file id, link and MD5.
     */
    public List<ResourceModel> fileInfoList;

    /**
     * Builds the text by plain string concatenation, so null fields print as the word null. String
     * fields are wrapped in single quotes except bizType. acLevel and fileInfoList are left out,
     * so a new field appears only if it is added to this chain. For example, index 2 and
     * showcaseId s1 give text starting GalleryRoomShowcaseModel{index=2, showcaseId='s1'.
     */
    @Override
    public String toString() {
        return "GalleryRoomShowcaseModel{" +
                "index=" + index +
                ", showcaseId='" + showcaseId + '\'' +
                ", showcaseType='" + showcaseType + '\'' +
                ", key='" + key + '\'' +
                ", nftId='" + nftId + '\'' +
                ", skuId='" + skuId + '\'' +
                ", skuType='" + skuType + '\'' +
                ", isAiPicture=" + isAiPicture +
                ", title='" + title + '\'' +
                ", nftName='" + nftName + '\'' +
                ", author='" + author + '\'' +
                ", thumbnailFileId='" + thumbnailFileId + '\'' +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", resourceFileId='" + resourceFileId + '\'' +
                ", resourceUrl='" + resourceUrl + '\'' +
                ", resourceMd5='" + resourceMd5 + '\'' +
                ", nftBgUrl='" + nftBgUrl + '\'' +
                ", heatIcon='" + heatIcon + '\'' +
                ", heatStr='" + heatStr + '\'' +
                ", heatDetailUrl='" + heatDetailUrl + '\'' +
                ", heatIsPositive=" + heatIsPositive +
                ", hasBonus=" + hasBonus +
                ", bonusCoefficientStr='" + bonusCoefficientStr + '\'' +
                ", detailJumpUrl='" + detailJumpUrl + '\'' +
                ", skuHeatStr='" + skuHeatStr + '\'' +
                ", skuHeatIsPositive=" + skuHeatIsPositive +
                ", renderConfigUrl='" + renderConfigUrl + '\'' +
                ", ipType='" + ipType + '\'' +
                ", thumbNum=" + thumbNum +
                ", thumbNumStr='" + thumbNumStr + '\'' +
                ", hasThumbUp=" + hasThumbUp +
                ", bizType=" + bizType +
                '}';
    }
}
