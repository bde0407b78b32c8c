/*
 * Serializable subscription state for an item, with fields for a calendar reminder.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.space;

import java.io.Serializable;

public class MobileSpaceSkuBoothItemSubscribe implements Serializable {

    /**
     * 订阅状态
     */
    public String subscribeStatus;

    /**
     * 商品组ID
     */
    public String itemSubjectId;

    /**
     * These are primitives that start at 0 instead of null, so an unset start, end or alert reads
     * as zero.
     */
    public long calendarStartTime = 0;
    public long calendarEndTime = 0;
    public int calendarAlertMinutes = 0;
    public String calendarTitle;
    public String calendarNotes;
    public String calendarUrl;
}
