/*
 * Opens one shared SQLiteOpenHelper over netease_da.db and keeps its writable database. It builds
 * the three Sqlite DAOs on that database. onCreate and onUpgrade hand table setup to each DAO's
 * static methods. The two per-channel methods combine the event and head DAOs for building and
 * clearing an upload batch.
 */
package com.netease.datacollector;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.netease.datacollector.db.dao.IEventDao;
import com.netease.datacollector.db.dao.IHeadDao;
import com.netease.datacollector.db.dao.IInfoDao;

/** The collector's SQLite store: information, head_metrics and events tables. */
class DADatabase extends SQLiteOpenHelper {
    private static final int VERSION = 3;
    private static DADatabase instance;

    private final SQLiteDatabase db;
    private final IEventDao eventDao;
    private final IHeadDao headDao;
    private final IInfoDao infoDao;

    private DADatabase(Context context) {
        super(context, "netease_da.db", null, VERSION);
        // Opening here runs onCreate or onUpgrade first, so the tables exist before the DAOs are
        // built on this database.
        db = getWritableDatabase();
        eventDao = new SqliteEventDao(db);
        headDao = new SqliteHeadDao(db);
        infoDao = new SqliteInfoDao(db);
    }

    static synchronized DADatabase getDatabase(Context context) {
        // A closed database gets a fresh helper instead of the stale instance.
        if (instance == null || !instance.db.isOpen()) {
            // The application context keeps the shared instance from holding an Activity.
            instance = new DADatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Only the info table is given the schema version when it is created.
        SqliteInfoDao.createTable(database, VERSION);
        SqliteHeadDao.createTable(database);
        SqliteEventDao.createTable(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        SqliteInfoDao.upgrade(database, oldVersion, newVersion);
        SqliteHeadDao.upgrade(database, oldVersion, newVersion);
        SqliteEventDao.upgrade(database, oldVersion, newVersion);
    }

    SQLiteDatabase getDB() {
        return db;
    }

    IEventDao getEventDao() {
        return eventDao;
    }

    IHeadDao getHeadDao() {
        return headDao;
    }

    IInfoDao getInfoDao() {
        return infoDao;
    }

    /** The marked batch of a channel as {"headers":[...],"events":[...]}, or "" when none is marked. */
    String jsonStringForUploading(String channel) {
        String events = eventDao.getEventJsonArrayString(channel);
        // With no marked events, the headers are not read at all.
        if (events.isEmpty()) {
            return "";
        }
        String headers = headDao.getHeaderJsonArrayInString(channel);
        // Missing headers become an empty array, e.g. {"headers":[],"events":[...]}.
        return "{\"headers\":" + (headers.isEmpty() ? "[]" : headers) + ",\"events\":" + events + "}";
    }

    void deleteUploadedData(String channel) {
        // Events are removed first, then the channel's header rows.
        eventDao.deleteUploadedData(channel);
        headDao.deleteUploadedData(channel);
    }
}
