/*
 * Manages the information table, which holds SDK bookkeeping such as the upload counter and a
 * persisted time. createTable adds the table and seeds a single row. The read methods take the
 * first row without a WHERE clause, and the upload counter is incremented in place.
 */
package com.netease.datacollector;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.netease.datacollector.db.dao.IInfoDao;

class SqliteInfoDao implements IInfoDao {

    private static final String createTableSql = "CREATE TABLE information ("
            + "scheme_version INTEGER PRIMARY KEY, "
            + "last_upload_num INTEGER, "
            + "last_session_num INTEGER, "
            + "last_session_start INTEGER, "
            + "last_close_event_id INTEGER, "
            + "last_close_event_json TEXT, "
            + "opt_out BOOLEAN, "
            + "persisted_time INTEGER, "
            + "activated BOOLEAN, "
            + "sdk_channel TEXT"
            + ")";

    private SQLiteDatabase database;

    public SqliteInfoDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Seeds the counters, opt_out and activated with 0, and persisted_time with the current time
     * in whole seconds; for example, 5500 ms since the epoch is stored as 5.
     */
    private static void insertInitialRow(SQLiteDatabase database, int schemeVersion) {
        int activated = 0;
        String sql = "INSERT INTO information (scheme_version, last_upload_num, last_session_num," +
                " opt_out, persisted_time, activated) values (" +
                schemeVersion + ", 0, 0, 0, " + ((int) (System.currentTimeMillis() / 1000)) + ", " + activated + ")";
        database.execSQL(sql);
    }

    public static void dropTable(SQLiteDatabase database) {
        database.execSQL("DROP TABLE information");
    }

    public static void createTable(SQLiteDatabase database, int schemeVersion) {
        database.execSQL(createTableSql);
        insertInitialRow(database, schemeVersion);
    }

    /**
     * Version-1 databases gain the activated column set to 0, and their scheme_version is raised
     * to 2.
     */
    public static void upgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion == 1) {
            database.execSQL("ALTER TABLE information ADD activated BOOLEAN");
            database.execSQL("UPDATE information set activated = 0");
            database.execSQL("UPDATE information set scheme_version = 2");
        }
    }

    @Override
    public long getPersistedTimestamp() {
        Cursor c = this.database.query("information",
                new String[]{"persisted_time"}, null, null, null, null, null);
        // Stays 0 when the table has no row.
        long result = 0;
        if (c != null) {
            if (c.moveToFirst()) {
                result = c.getLong(0);
            }
            c.close();
        }
        return result;
    }

    @Override
    public long incrementUploadNumberByOneAsNewUploadNumber() {
        // Incrementing in SQL and then reading back yields the new value, so the first call after
        // seeding returns 1. With no row, the update changes nothing and 0 is returned.
        String sql = "UPDATE information SET last_upload_num = (last_upload_num + 1)";
        database.execSQL(sql);
        Cursor c = this.database.query("information",
                new String[]{"last_upload_num"}, null, null, null, null, null);
        long result = 0;
        if (c != null) {
            if (c.moveToFirst()) {
                result = c.getLong(0);
            }
            c.close();
        }
        return result;
    }
}
