/*
 * Holds an event's id, category, label and attributes for the tracker thread. Cost time, latitude
 * and longitude always read 0, and isAutoUpload always returns true.
 */
package com.netease.datacollector;

import java.util.Map;

/** One event handed to the tracker's thread. */
class EventData {
    private final String eventId;
    private final String category;
    private final String label;
    private final Map<String, String> attributes;

    EventData(String eventId, String category, String label, Map<String, String> attributes) {
        this.eventId = eventId;
        this.category = category;
        this.label = label;
        // The map is stored as given, without a copy, so later changes by the caller show through.
        this.attributes = attributes;
    }

    String getEventId() {
        return eventId;
    }

    int getCostTime() {
        return 0;
    }

    double getLatitude() {
        return 0;
    }

    double getLongitude() {
        return 0;
    }

    String getCategory() {
        return category;
    }

    String getLabel() {
        return label;
    }

    Map<String, String> getAttributes() {
        return attributes;
    }

    boolean isAutoUpload() {
        return true;
    }
}
