/*
 * Carries a list-view summary of an item, with activity timing fields and an open extInfo map for
 * extra values.
 */
package com.beldanex.fans.framework.service.network.facade.scope.nftasset.model;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

public class ItemViewModel implements Serializable {

    public String itemId;

    public String itemName;

    public String itemType;

    public String itemTypeCode;

    public String itemCoverImg;

    /**
     * A String here but a Long in GetNftItemDetailResult.
     */
    public String itemPrice;

    public Long itemNum;

    public String bizMark;

    /**
     * A Date, while the activity times below and backendSystemTime are Long.
     */
    public Date saleStartTime;

    public String itemOperationLabel;

    public Long backendSystemTime;

    public String itemSaleStatus;

    public String merchantNo;

    public String nftMediaType;

    public String creatorName;

    public String creatorAvatar;

    public String creatorIntro;

    //活动数据
    public String activityId;
    public String activityStatus;
    public String activityBizCode;
    public Long activityStartTime;
    public Long activityEndTime;
    public Long activityPublishTime;
    public Long activityTradeStartTime;

    //扩展信息
    public Map<String, Object> extInfo;
}
