// Stand-in for the InsightAR SDK's location check request body.
package com.netease.insightar.core.loader.model.request;

public class LbsCheckRequest {
    private final String appId;
    private final String eventId;
    private final double longitude;
    private final double latitude;
    private final int coordinateType;
    private final int version;

    public LbsCheckRequest(String appId, String eventId, double longitude, double latitude, int coordinateType, int version) {
        this.appId = appId;
        this.eventId = eventId;
        this.longitude = longitude;
        this.latitude = latitude;
        this.coordinateType = coordinateType;
        this.version = version;
    }
}
