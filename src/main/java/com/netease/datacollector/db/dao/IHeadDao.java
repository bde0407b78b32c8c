package com.netease.datacollector.db.dao;

/** The header row (device, app key, upload number) of each channel's upload batch. */
public interface IHeadDao {
    void deleteUploadedData(String channel);

    String getHeaderJsonArrayInString(String channel);

    long saveMetricsWithJsonString(String jsonString, long uploadNum, String channel);
}
