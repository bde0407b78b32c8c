// Stand-in for the InsightAR SDK's event info request body.
package com.netease.insightar.core.loader.model.request;

public class EventInfoRequest {
    private final boolean onlyUpdateTime;
    private final String eventId;

    public EventInfoRequest(boolean onlyUpdateTime, String eventId) {
        this.onlyUpdateTime = onlyUpdateTime;
        this.eventId = eventId;
    }
}
