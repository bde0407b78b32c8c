// Stand-in for mPaaS's database wrapper: wraps the platform SQLiteDatabase handed to the open helper.
package com.alibaba.mpaasdb;

import android.database.sqlite.SQLiteDatabase;

public class MPSQLiteDatabase {
    private final SQLiteDatabase db;

    public MPSQLiteDatabase(SQLiteDatabase db) {
        this.db = db;
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }
}
