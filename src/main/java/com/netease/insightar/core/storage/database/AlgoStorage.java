/*
 * Keeps the algorithm package records in one SQLite table keyed by the pair (id, user_key). Each
 * app key thus has its own rows, and an id, the package's category, maps to at most one row per
 * key. save replaces a whole row, creating it if needed, while updateState only changes the
 * local-state columns of a row that already exists. query and queryAll rebuild AlgoPackage objects
 * through read, which restores the download and unzip state together with the service fields.
 */
package com.netease.insightar.core.storage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.netease.insightar.core.loader.AlgoRecord;
import com.netease.insightar.core.loader.model.response.AlgoPackage;

import java.util.ArrayList;
import java.util.List;

/**
 * The algorithm package records, one row per package id and app key.
 */
public class AlgoStorage extends SQLiteOpenHelper {
    private static final String DB_NAME = "insightar_algo.db";
    private static final String TABLE = "algo_package";
    private static final String WHERE_ID_KEY = "id = ? AND user_key = ?";

    public AlgoStorage(Context context) {
        // Schema version 1; onUpgrade is empty, so raising this number leaves an existing table as
        // it is.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT NOT NULL, user_key TEXT NOT NULL, object_id INTEGER,"
                + " name TEXT, category INTEGER, version INTEGER, url TEXT, local_path TEXT, file_path TEXT,"
                + " status INTEGER, unzip_status INTEGER, update_state INTEGER, PRIMARY KEY (id, user_key))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public AlgoPackage query(String id, String userKey) {
        try (Cursor c = getReadableDatabase().query(TABLE, null, WHERE_ID_KEY,
                new String[]{id, String.valueOf(userKey)}, null, null, null)) {
            // Only the first row is read; the primary key allows no second one.
            return c.moveToFirst() ? read(c) : null;
        }
    }

    public List<AlgoPackage> queryAll(String userKey) {
        List<AlgoPackage> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(TABLE, null, "user_key = ?",
                new String[]{String.valueOf(userKey)}, null, null, null)) {
            // Rows come in whatever order SQLite returns, since no order is requested.
            while (c.moveToNext()) {
                list.add(read(c));
            }
        }
        return list;
    }

    public void delete(String id, String userKey) {
        // Removes the row only; files at its local_path or file_path stay on disk.
        getWritableDatabase().delete(TABLE, WHERE_ID_KEY, new String[]{id, String.valueOf(userKey)});
    }

    /** Writes the whole record, in place of the row it had. */
    public void save(AlgoRecord record, String userKey) {
        ContentValues values = new ContentValues();
        values.put("id", record.getId());
        values.put("user_key", String.valueOf(userKey));
        // Only AlgoPackage supplies the service columns; another kind of AlgoRecord leaves them
        // null in the row it replaces.
        if (record instanceof AlgoPackage) {
            AlgoPackage p = (AlgoPackage) record;
            values.put("object_id", p.getObjectId());
            values.put("name", p.getName());
            values.put("category", p.getCategory());
            values.put("version", p.getVersion());
            values.put("url", p.getUrl());
            values.put("update_state", p.getUpdateState());
        }
        values.put("local_path", record.getLocalPath());
        values.put("file_path", record.getFilePath());
        values.put("status", record.getStatus());
        values.put("unzip_status", record.getUnzipStatus());
        // CONFLICT_REPLACE deletes the row with the same (id, user_key) and inserts this one, so
        // any column not put here is lost, not kept.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Writes the local state the record has (status, paths, unzip state) into its row; unset ones stay. */
    public void updateState(AlgoRecord record, String userKey) {
        ContentValues values = new ContentValues();
        // 0 and null count as unset and keep the stored column, so this can neither reset a status
        // to 0 nor clear a path.
        if (record.getStatus() > 0) {
            values.put("status", record.getStatus());
        }
        if (record.getUnzipStatus() > 0) {
            values.put("unzip_status", record.getUnzipStatus());
        }
        if (record.getLocalPath() != null) {
            values.put("local_path", record.getLocalPath());
        }
        if (record.getFilePath() != null) {
            values.put("file_path", record.getFilePath());
        }
        // With nothing set no update runs, and a row that does not exist is never created here.
        if (values.size() > 0) {
            getWritableDatabase().update(TABLE, values, WHERE_ID_KEY, new String[]{record.getId(), String.valueOf(userKey)});
        }
    }

    private static AlgoPackage read(Cursor c) {
        AlgoPackage p = new AlgoPackage(c.getLong(c.getColumnIndexOrThrow("object_id")),
                c.getInt(c.getColumnIndexOrThrow("category")), c.getInt(c.getColumnIndexOrThrow("version")),
                c.getString(c.getColumnIndexOrThrow("name")), c.getString(c.getColumnIndexOrThrow("url")));
        // update_state and the local state are set after construction, since the constructor takes
        // only the service fields; a record read back then answers isDownloaded and isValid as
        // stored.
        p.setUpdateState(c.getInt(c.getColumnIndexOrThrow("update_state")));
        p.setLocalPath(c.getString(c.getColumnIndexOrThrow("local_path")));
        p.setFilePath(c.getString(c.getColumnIndexOrThrow("file_path")));
        p.setStatus(c.getInt(c.getColumnIndexOrThrow("status")));
        p.setUnzipStatus(c.getInt(c.getColumnIndexOrThrow("unzip_status")));
        return p;
    }
}
