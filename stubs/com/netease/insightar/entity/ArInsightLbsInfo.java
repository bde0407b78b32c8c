// Stand-in for the InsightAR SDK's location info for LBS events.
package com.netease.insightar.entity;

public class ArInsightLbsInfo {
    private double longitude;
    private double latitude;
    private int coordinateType;

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getCoordinateType() {
        return coordinateType;
    }
}
