/*
 * Stores each tracked event as a JSON string row in an SQLite events table, split by channel. A
 * row's metrics_id stays NULL while the event is pending. markEventsForUpload stamps pending rows
 * with a header row id, which puts them into the batch that getEventJsonArrayString reads and
 * deleteUploadedData later removes. Static methods create, upgrade and drop the table, and
 * instances work on the database given to the constructor.
 */
package com.netease.datacollector;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.netease.datacollector.db.dao.IEventDao;

class SqliteEventDao implements IEventDao {

    private static final String createTableSql = "CREATE TABLE events (" +
            "event_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "metrics_id INTEGER, json_str TEXT NOT NULL, " +
            "sdk_channel TEXT" +
            ")";

    private SQLiteDatabase database;

    public SqliteEventDao(SQLiteDatabase database) {
        this.database = database;
    }

    public static void createTable(SQLiteDatabase database) {
        database.execSQL(createTableSql);
    }

    /**
     * Only a database at version 2 gains the sdk_channel column, and every existing row is then
     * assigned the channel 'Insight'.
     */
    public static void upgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion == 2) {
            database.execSQL("ALTER TABLE events ADD sdk_channel TEXT");
            database.execSQL("UPDATE events SET sdk_channel = 'Insight'");
        }
    }

    public static void dropTable(SQLiteDatabase database) {
        database.execSQL("DROP TABLE events");
    }

    @Override
    public void deleteUploadedData(String channel) {
        // Only marked rows are deleted, so events saved after the batch was marked stay pending
        // for the next upload.
        database.delete("events",
                "metrics_id IS NOT NULL AND sdk_channel = ?", new String[]{String.valueOf(channel)});
    }

    @Override
    public long getEventCount() {
        // Counts rows of every channel, marked or not.
        return DatabaseUtils.queryNumEntries(database, "events");
    }

    @Override
    public String getEventJsonArrayString(String channel) {
        // Selects every marked row of the channel whatever its metrics_id, so events left marked
        // by an earlier batch go out again with the next one.
        String sql = "SELECT json_str "
                + " FROM events where sdk_channel = ?" +
                " AND metrics_id is NOT NULL";
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(channel)});
        StringBuilder buffer = new StringBuilder();
        if (c != null && c.moveToFirst()) {
            buffer.append("[");
            do {
                String eventJsonString = c.getString(0);
                buffer.append(eventJsonString).append(",");
            } while (c.moveToNext());
            c.close();
            // Drops the trailing comma, so rows {a} and {b} give "[{a},{b}]". With no rows the
            // result is an empty string rather than "[]".
            buffer.deleteCharAt(buffer.length() - 1);
            return buffer.append("]").toString();
        }
        if (c != null) {
            c.close();
        }
        return "";
    }

    @Override
    public boolean markEventsForUpload(long metricsId, String channel) {
        ContentValues row = new ContentValues();
        row.put("metrics_id", metricsId);
        // update returns the number of changed rows, so this is true whenever the update
        // completes, including when no rows were pending.
        return (database.update("events", row,
        "metrics_id is NULL AND sdk_channel = ?", new String[]{String.valueOf(channel)}) >= 0);
    }

    @Override
    public boolean saveEventWithJsonString(String jsonString, String channel) {
        ContentValues row = new ContentValues();
        row.put("json_str", jsonString);
        row.put("sdk_channel", channel);
        long insertedId = database
                .insert("events", null, row);
        // SQLiteDatabase.insert returns -1 on failure.
        return insertedId != -1;
    }

    @Override
    public long unmarkEventCount(String channel) {
        String sql = "select count(*) from events where metrics_id is NULL AND sdk_channel = ?";
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(channel)});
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
