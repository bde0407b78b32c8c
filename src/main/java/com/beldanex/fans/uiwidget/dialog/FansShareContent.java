/*
 * Extends the share library's ShareContent with two extra string fields, momentInfo and fromId,
 * each with a plain getter and setter.
 */
package com.beldanex.fans.uiwidget.dialog;

import com.alipay.mobile.common.share.ShareContent;

public class FansShareContent extends ShareContent {

    private String momentInfo;

    private String fromId;

    public String getMomentInfo() {
        return momentInfo;
    }

    public void setMomentInfo(String momentInfo) {
        this.momentInfo = momentInfo;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }
}
