/*
 * Serializable snapshot of an item's activity: its ID, timestamps, status, display assets and
 * counters. Primitive fields fall back to 0 or false when absent, while String fields stay null.
 */
package com.beldanex.fans.framework.service.network.facade.scope.item.model;

import java.io.Serializable;

public class ItemActivityInfo implements Serializable {

    public String activityId;
    public long startTime = 0;
    public long endTime = 0;
    public long publishTime = 0;
    public long tradeStartTime = 0;
    /**
     * 活动状态
     */
    public String activityStatus;
    public String activityHotIcon;
    public String activityHotLevel;
    public String activityShareImg;
    public long assistanceNum = 0;
    /**
     * Held as a String, unlike the numeric assistanceNum.
     */
    public String userTotalCount;
    public boolean inActivityReservePeriod = false;
}
