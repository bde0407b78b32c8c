// Stand-in for the InsightAR service's event behind an ARCode.
package com.netease.insightar.core.data.http.model;

public class ArCodeEventData {
    private long eventTime;
    private String pid;
    private boolean lbsRequired;

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public boolean isLbsRequired() {
        return lbsRequired;
    }

    public void setLbsRequired(boolean lbsRequired) {
        this.lbsRequired = lbsRequired;
    }
}
