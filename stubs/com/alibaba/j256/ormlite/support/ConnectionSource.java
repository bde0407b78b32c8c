// Stand-in for mPaaS's repackaged ORMLite: hands out the open helper's database.
package com.alibaba.j256.ormlite.support;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ConnectionSource {
    private final SQLiteOpenHelper helper;
    private SQLiteDatabase creating;

    public ConnectionSource(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /** Set while the helper's onCreate/onUpgrade runs, when the helper's getter must not be re-entered. */
    public void setCreating(SQLiteDatabase db) {
        creating = db;
    }

    public SQLiteDatabase getDatabase() {
        return creating != null ? creating : helper.getWritableDatabase();
    }
}
