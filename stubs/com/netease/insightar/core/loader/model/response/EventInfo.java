// Stand-in for the InsightAR service's event info.
package com.netease.insightar.core.loader.model.response;

public class EventInfo {
    private String eventId;
    private long updateTime;

    public String getEventId() {
        return eventId;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
