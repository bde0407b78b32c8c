/*
 * Subscription status plus calendar entry details for an item; numeric fields default to 0 when
 * absent.
 */
package com.beldanex.fans.framework.service.network.facade.scope.item.model;

import java.io.Serializable;

public class ItemSubscribeInfo implements Serializable {
    public String subscribeStatus;
    public String itemSubjectId;
    public String calendarTitle;
    public String calendarUrl;
    public String calendarNotes;
    public long calendarStartTime = 0;
    public long calendarEndTime = 0;
    public int calendarAlertMinutes = 0;
}
