/*
 * Persists download task records in one SQLite table through a single helper that getInstance
 * creates for the whole process. saveTask writes a record's ids, paths, state and progress inside
 * a transaction, trying an update first and inserting when no row matches, and stamps the current
 * time on each save. Each query method builds a SELECT and passes it to queryTasks, which maps
 * rows back into DownloadTask.TaskRecord objects and returns null both when no row matches and
 * when the query fails. The count methods take the size of that list, and the deletes run raw
 * DELETE statements and swallow any error after closing the helper.
 */
package com.netease.ai.aifiledownloaderutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The constructor is private, so instances come only from getInstance; SQLiteOpenHelper creates
 * the database file on the first getWritableDatabase or getReadableDatabase call, which is when
 * onCreate runs.
 */
class DownloadDatabaseHelper extends SQLiteOpenHelper {

    /**
     * 数据库名称
     */
    private static final String DATABASE_NAME = "ar_download_info.db";
    /**
     * 数据库版本
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * 下载任务表
     */
    private static final String TABLE_DOWNLOAD = "ar_download_tasks";
    /**
     * 下载任务 id
     */
    private static final String KEY_DOWNLOAD_TASK_ID = "task_id";
    /**
     * 资源(模块) id
     */
    private static final String KEY_SOURCE_ID = "source_id";
    /**
     * 资源地址
     */
    private static final String KEY_SOURCE_URL = "ar_source_url";
    /**
     * 本地下载路径
     */
    private static final String KEY_SOURCE_DIR = "local_download_path";
    /**
     * 资源文件名
     */
    private static final String KEY_SOURCE_FILE_NAME = "ar_source_file_name";
    /**
     * 资源下载状态
     */
    private static final String KEY_SOURCE_STATE = "source_download_state";
    /**
     * 资源下载进度
     */
    private static final String KEY_SOURCE_PERCENT = "source_download_percent";
    /**
     * 已下载大小
     */
    private static final String KEY_TRANSFERRED_SIZE = "transferred_size";
    /**
     * 文件总大小
     */
    private static final String KEY_TOTAL_SIZE = "download_total_size";
    /**
     * 记录保存时间
     */
    private static final String KEY_DOWNLOAD_TIME = "download_time";

    /**
     * task_id is the INTEGER PRIMARY KEY, so it is unique across the whole table rather than
     * within one source id; the file name is the only column that may be null, and percent is
     * stored as REAL while the sizes and the save time are INTEGER.
     */
    private static final String CREATE_DOWNLOAD_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_DOWNLOAD +
            " (" + KEY_DOWNLOAD_TASK_ID + " INTEGER PRIMARY KEY NOT NULL, " +
            "" + KEY_SOURCE_ID + " TEXT NOT NULL, " +
            "" + KEY_SOURCE_URL + " TEXT NOT NULL," +
            "" + KEY_SOURCE_DIR + " TEXT  NOT NULL," +
            "" + KEY_SOURCE_FILE_NAME + " TEXT," +
            "" + KEY_SOURCE_STATE + " INTEGER NOT NULL," +
            "" + KEY_SOURCE_PERCENT + " REAL NOT NULL," +
            "" + KEY_TRANSFERRED_SIZE + " INTEGER NOT NULL," +
            "" + KEY_TOTAL_SIZE + " INTEGER NOT NULL," +
            "" + KEY_DOWNLOAD_TIME + " INTEGER NOT NULL)";


    /**
     * volatile lets the unsynchronized first check in getInstance see a fully built helper that
     * another thread published.
     */
    private static volatile DownloadDatabaseHelper instance;

    /**
     * Double-checked lazy creation: only the Context from the first call is used, and later calls
     * get the same helper whatever Context they pass.
     */
    static DownloadDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadDatabaseHelper.class) {
                if (instance == null) {
                    instance = new DownloadDatabaseHelper(context);
                }
            }
        }
        return instance;
    }


    private DownloadDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet; IF NOT EXISTS keeps it harmless if
        // the table is already there.
        db.execSQL(CREATE_DOWNLOAD_TABLE_SQL);
    }


    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    boolean isAvailable() {

        return true;
    }


    /**
     * Save a task to db
     * 1. If the task is already in the table, just update otherwise insert
     * 2. May throw exception, so wrapped by a try-catch
     */
    void saveTask(final DownloadTask.TaskRecord taskRecord) {
        // This call sits outside the try, so a failure to open the database reaches the caller
        // instead of being caught below.
        final SQLiteDatabase db = getWritableDatabase();

        // Use transaction ensure atomicity
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_DOWNLOAD_TASK_ID, taskRecord.getTaskId());
            values.put(KEY_SOURCE_ID, taskRecord.getSourceId());
            values.put(KEY_SOURCE_URL, taskRecord.getSourceUrl());
            values.put(KEY_SOURCE_DIR, taskRecord.getLocalDownloadPath());
            values.put(KEY_SOURCE_FILE_NAME, taskRecord.getFileName());
            values.put(KEY_SOURCE_STATE, taskRecord.getState());
            values.put(KEY_SOURCE_PERCENT, taskRecord.getProgressInfo().getPercent());
            values.put(KEY_TRANSFERRED_SIZE, taskRecord.getProgressInfo().getTransferredSize());
            values.put(KEY_TOTAL_SIZE, taskRecord.getProgressInfo().getTotalSize());
            values.put(KEY_DOWNLOAD_TIME, System.currentTimeMillis());
            int rows;
            // The update matches on both task id and source id, so a row with the same task id
            // under another source is not updated and the code takes the insert branch; the int id
            // is turned into a string with + "" for binding.
            rows = db.update(TABLE_DOWNLOAD, values, KEY_DOWNLOAD_TASK_ID + " = ? AND " + KEY_SOURCE_ID + " = ?", new String[]{taskRecord.getTaskId() + "", taskRecord.getSourceId()});
            // Because task_id is the primary key, the update touches at most one row. The
            // transaction is marked successful here only if the follow-up lookup by task id finds
            // that row; otherwise endTransaction rolls the update back.
            if (rows == 1) {
                String taskIdSelectQuery = String.format("SELECT %s FROM %s WHERE %s =?",
                        KEY_DOWNLOAD_TASK_ID, TABLE_DOWNLOAD, KEY_DOWNLOAD_TASK_ID);
                final Cursor cursor = db.rawQuery(taskIdSelectQuery, new String[]{String.valueOf(taskRecord.getTaskId())});
                try {
                    if (cursor.moveToFirst()) {
                        db.setTransactionSuccessful();
                    }
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            } else {
                // insertOrThrow raises on a constraint failure, such as a duplicate task id or a
                // null required column, so the commit below is skipped and the catch logs it.
                db.insertOrThrow(TABLE_DOWNLOAD, null, values);
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Commits only if setTransactionSuccessful was reached; every other path, including a
            // caught exception, rolls back.
            db.endTransaction();
        }
    }


    /**
     * Query all tasks related to the Query task statement
     *
     * @param sql
     * @param selectionArgs values bound to the ? placeholders of the statement
     * @return null when nothing was found or the query failed, otherwise the found tasks
     */
    private List<DownloadTask.TaskRecord> queryTasks(String sql, String[] selectionArgs) {
        Cursor cursor = null;
        List<DownloadTask.TaskRecord> tasks = null;
        try {
            // Opening the database is inside the try, so a failure to open also makes the method
            // return null.
            final SQLiteDatabase db = getReadableDatabase();
            cursor = db.rawQuery(sql, selectionArgs);
            // An empty result returns null rather than an empty list, which is why every caller
            // checks for both null and empty.
            if (cursor.getCount() == 0) {
                return null;
            }
            tasks = new ArrayList<>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                DownloadTask.TaskRecord taskRecord = new DownloadTask.TaskRecord();
                // Columns are looked up by name, so the column order of SELECT * does not matter;
                // the save-time column is not read back into the record.
                taskRecord.setTaskId(cursor.getInt(cursor.getColumnIndex(KEY_DOWNLOAD_TASK_ID)));
                taskRecord.setSourceId(cursor.getString(cursor.getColumnIndex(KEY_SOURCE_ID)));
                taskRecord.setSourceUrl(cursor.getString(cursor.getColumnIndex(KEY_SOURCE_URL)));
                taskRecord.setLocalDownloadPath(cursor.getString(cursor.getColumnIndex(KEY_SOURCE_DIR)));
                taskRecord.setFileName(cursor.getString(cursor.getColumnIndex(KEY_SOURCE_FILE_NAME)));
                taskRecord.setState(cursor.getInt(cursor.getColumnIndex(KEY_SOURCE_STATE)));
                taskRecord.getProgressInfo().setPercent(cursor.getFloat(cursor.getColumnIndex(KEY_SOURCE_PERCENT)));
                taskRecord.getProgressInfo().setTransferredSize(cursor.getLong(cursor.getColumnIndex(KEY_TRANSFERRED_SIZE)));
                taskRecord.getProgressInfo().setTotalSize(cursor.getLong(cursor.getColumnIndex(KEY_TOTAL_SIZE)));
                tasks.add(taskRecord);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure partway through the loop discards rows already mapped, so callers never
            // get a partial list.
            tasks = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return tasks;
    }

    /**
     * Query the download task with the given id in the specified module
     */
    DownloadTask.TaskRecord queryTask(int task_id, String source_id) {
        // The int id is written straight into the SQL text and only the source id is bound; since
        // task_id is the primary key, at most one row can match.
        String sql = "SELECT * FROM " + TABLE_DOWNLOAD + " WHERE " + KEY_DOWNLOAD_TASK_ID + " = " + task_id
                + " AND " + KEY_SOURCE_ID + " = ?";
        final List<DownloadTask.TaskRecord> tasks = queryTasks(sql, new String[]{source_id});

        return tasks == null || tasks.isEmpty() ? null : tasks.get(0);
    }

    /**
     * Query all download tasks in a specific module
     */
    List<DownloadTask.TaskRecord> queryTasksBySource(String source_id) {

        String sql = String.format("SELECT * FROM %s WHERE %s = ?", TABLE_DOWNLOAD,
                KEY_SOURCE_ID);
        final List<DownloadTask.TaskRecord> tasks = queryTasks(sql, new String[]{source_id});
        // Returns null when nothing matched, never an empty list.
        return tasks == null || tasks.isEmpty() ? null : tasks;
    }


    /**
     * Get the tasks of a module whose download state is not 4
     *
     * @param moduleId Get tasks that are not done by the module according to the module id
     */
    List<DownloadTask.TaskRecord> queryUnfinishedTasks(String moduleId) {

        // Locale.getDefault() formats the %d, and rows whose state equals 4 are left out. The
        // result of queryTasks is returned as is, so null means either no match or a failed query.
        String sql = String.format(Locale.getDefault(), "SELECT * from %s WHERE %s <>%d AND %s = ?",
                TABLE_DOWNLOAD,
                KEY_SOURCE_STATE, 4, KEY_SOURCE_ID);
        return queryTasks(sql, new String[]{moduleId});
    }

    /**
     * 某个模块下某个状态的任务数量
     */
    int countTasksByStateAndSource(String moduleId, int download_state) {

        int count = 0;
        // Counts by loading every matching row and taking the list size. For example, three rows
        // in state 2 for the module give 3, while no rows or a failed query leave the count at 0.
        String sql = String.format(Locale.getDefault(), "SELECT * from %s WHERE %s =%d AND %s = ?",
                TABLE_DOWNLOAD, KEY_SOURCE_STATE, download_state, KEY_SOURCE_ID);
        List<DownloadTask.TaskRecord> taskRecords = queryTasks(sql, new String[]{moduleId});

        if (taskRecords != null && !taskRecords.isEmpty()) {
            count = taskRecords.size();
        }
        return count;
    }


    /**
     * 某个模块下下载任务数量
     */
    int countTasksBySource(String moduleId) {

        int count = 0;
        String sql = String.format(Locale.getDefault(), "SELECT * from %s WHERE %s = ?", TABLE_DOWNLOAD,
                KEY_SOURCE_ID);
        // Same approach as countTasksByStateAndSource without the state filter, so a module with
        // no rows counts 0.
        List<DownloadTask.TaskRecord> taskRecords = queryTasks(sql, new String[]{moduleId});
        if (taskRecords != null && !taskRecords.isEmpty()) {
            count = taskRecords.size();
        }
        return count;
    }

    /**
     * 删除某个模块下的所有任务
     */
    void deleteTasksBySource(String moduleId) {
        try {
            String sql = String.format(Locale.getDefault(), "DELETE FROM %s WHERE %s = ? ", TABLE_DOWNLOAD,
                    KEY_SOURCE_ID);
            SQLiteDatabase db = getWritableDatabase();
            // execSQL binds moduleId to the ? placeholder; a delete that matches no rows is not an
            // error.
            db.execSQL(sql, new Object[]{moduleId});
        } catch (Exception e) {
            // On failure the helper closes its open connection, and the next getWritableDatabase
            // or getReadableDatabase call reopens it.
            this.close();
            e.printStackTrace();
        }
    }


    void deleteTask(int taskId, String moduleId) {
        try {
            // The task id is formatted into the text and only the module id is bound, so a row is
            // removed only when both values match.
            String sql = String.format(Locale.getDefault(), "DELETE FROM %s WHERE %s = %d AND %s = ?", TABLE_DOWNLOAD,
                    KEY_DOWNLOAD_TASK_ID, taskId, KEY_SOURCE_ID);
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL(sql, new Object[]{moduleId});
        } catch (Exception e) {
            this.close();
            e.printStackTrace();
        }
    }
}
