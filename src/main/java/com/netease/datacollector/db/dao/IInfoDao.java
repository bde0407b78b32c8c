package com.netease.datacollector.db.dao;

/** The collector's single information row: upload counter and first-persisted time. */
public interface IInfoDao {
    long getPersistedTimestamp();

    long incrementUploadNumberByOneAsNewUploadNumber();
}
