/*
 * Booth subclass for an item on sale: thumbnail and original image references, SKU and item
 * summaries, SKU type, title and a booth button state string.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.space;

/**
 * Inherits the booth identity and link fields from MobileSpaceBoothModel.
 */
public class MobileSpaceSkuBooth extends MobileSpaceBoothModel {
    // 宣传图FileId
    public String thumbnailFileId;
    // 宣传图FileUrl
    public String thumbnailFileUrl;
    // 原图FileId
    public String originFileId;
    // 原图FileUrl
    public String originFileUrl;
    // 基本信息缩简
    public MobileSpaceSkuBoothSkuDetail skuDetail;
    // itemSku类型
    public String skuType;
    // 名称
    public String title;
    // item相关缩简信息
    public MobileSpaceSkuBoothItemDetail itemDetail;
    // 展位按钮状态
    public String boothState;
}
