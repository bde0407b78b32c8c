/*
 * Keeps upload header JSON per channel in the head_metrics table, and saveMetricsWithJsonString
 * leaves one row per channel. The row id returned on save becomes the metrics_id that marks the
 * events of that batch. The channel's header rows can be read back as a JSON array and are deleted
 * once uploaded.
 */
package com.netease.datacollector;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.netease.datacollector.db.dao.IHeadDao;

class SqliteHeadDao implements IHeadDao {

    private static final String createTableSql = "CREATE TABLE head_metrics ("
            + "metrics_id INTEGER PRIMARY KEY AUTOINCREMENT, upload_num INTEGER, json_str TEXT,"
            + " sdk_channel TEXT)";

    private SQLiteDatabase database;

    public SqliteHeadDao(SQLiteDatabase database) {
        this.database = database;
    }

    public static void createTable(SQLiteDatabase database) {
        database.execSQL(createTableSql);
    }

    public static void upgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // As with events, version-2 databases gain sdk_channel, and existing rows are set to
        // 'Insight'.
        if (oldVersion == 2) {
            database.execSQL("ALTER TABLE head_metrics ADD sdk_channel TEXT");
            database.execSQL("UPDATE head_metrics SET sdk_channel = 'Insight'");
        }
    }

    public static void dropTable(SQLiteDatabase database) {
        database.execSQL("DROP TABLE head_metrics");
    }

    @Override
    public void deleteUploadedData(String channel) {
        database.delete("head_metrics", "sdk_channel=? ", new String[]{String.valueOf(channel)});
    }

    @Override
    public String getHeaderJsonArrayInString(String channel) {
        // metrics_id is the autoincrement primary key, so the NOT NULL test holds for every row.
        // The result is the channel's headers, such as "[{h}]", or an empty string when there are
        // none.
        String sql = "SELECT json_str "
                + " FROM head_metrics where sdk_channel = ?" +
                " AND metrics_id is NOT NULL";
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(channel)});
        StringBuilder buffer = new StringBuilder();
        if (c != null
                && c.moveToFirst()) {
            buffer.append("[");
            do {
                String jsonString = c.getString(0);
                buffer.append(jsonString).append(",");
            } while (c.moveToNext());
            c.close();
            buffer.deleteCharAt(buffer.length() - 1);
            return buffer.append("]").toString();
        }
        if (c != null) c.close();
        return "";
    }

    @Override
    public long saveMetricsWithJsonString(String jsonString, long uploadNum, String channel) {
        // Deleting before inserting keeps one header per channel. The new row gets a fresh
        // autoincrement id, so each batch gets a different metrics_id from the header it replaces.
        Cursor c = database.rawQuery("SELECT sdk_channel FROM head_metrics" +
                " WHERE sdk_channel = ?", new String[]{String.valueOf(channel)});
        if (c != null && c.moveToFirst()) {
            // Replace any existing header row of this channel
            database.delete("head_metrics", "sdk_channel=? ", new String[]{String.valueOf(channel)});
        }
        if (c != null) c.close();
        ContentValues row = new ContentValues();
        row.put("json_str", jsonString);
        row.put("upload_num", uploadNum);
        row.put("sdk_channel", channel);
        // Returns the new row id, or -1 if the insert fails; the caller treats -1 as failure.
        return this.database.insert("head_metrics", null, row);
    }
}
