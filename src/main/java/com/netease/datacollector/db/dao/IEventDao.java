package com.netease.datacollector.db.dao;

/** Stored usage events of each SDK channel, marked with the upload batch (metrics id) they go in. */
public interface IEventDao {
    void deleteUploadedData(String channel);

    long getEventCount();

    String getEventJsonArrayString(String channel);

    boolean markEventsForUpload(long metricsId, String channel);

    boolean saveEventWithJsonString(String jsonString, String channel);

    long unmarkEventCount(String channel);
}
