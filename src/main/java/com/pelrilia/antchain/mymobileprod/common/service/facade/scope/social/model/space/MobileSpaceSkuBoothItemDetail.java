/*
 * Serializable summary of an item or SKU on a SKU booth: IDs and titles, prices as Long amounts,
 * the current order number, buy and sale status codes each paired with display text, a sale
 * window, and nested subscription details.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.space;

import java.io.Serializable;
import java.util.Date;

/**
 * All fields are public and may be null; no units, ranges or ordering of the sale times are
 * checked here.
 */
public class MobileSpaceSkuBoothItemDetail implements Serializable {
    /**
     * 主题ID/SKU id
     */
    public String itemId;

    /**
     * 主题/SKU name
     */
    public String itemName;

    /**
     * 主题SKU显示title
     */
    public String itemTitle;

    /**
     * 主题SKU售价
     */
    public Long price;

    /**
     * 主题售价
     */
    public Long totalAmount;

    /**
     * 当前订单号
     */
    public String currentOrderNo;

    // 用户SKU购买状态
    public String userBuyStatus;
    // 用户SKU购买状态展示文案
    public String userBuyStatusStr;

    // item在售状态
    public String itemSaleStatus;
    // item在售状态展示文案
    public String itemSaleStatusStr;

    /**
     * 主题SKU销售开始时间
     */
    public Date saleStartTime;

    /**
     * 主题SKU销售结束时间
     */
    public Date saleEndTime;

    /**
     * 主题/SKU订阅信息
     */
    public MobileSpaceSkuBoothItemSubscribe itemSubscribeDTO;
}
