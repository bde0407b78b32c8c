// Stand-in for mPaaS's repackaged ORMLite: an SQLiteOpenHelper that hands out DAOs of annotated classes.
package com.alibaba.j256.ormlite.android.apptools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.j256.ormlite.dao.Dao;
import com.alibaba.j256.ormlite.support.ConnectionSource;
import com.alibaba.mpaasdb.MPSQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public abstract class OrmLiteSqliteOpenHelper extends SQLiteOpenHelper {
    protected final ConnectionSource connectionSource = new ConnectionSource(this);
    private final Map<Class<?>, Dao<?, ?>> daos = new HashMap<>();

    public OrmLiteSqliteOpenHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        super(context, databaseName, factory, databaseVersion);
    }

    public abstract void onCreate(MPSQLiteDatabase database, ConnectionSource connectionSource);

    public abstract void onUpgrade(MPSQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion);

    @Override
    public final void onCreate(SQLiteDatabase db) {
        connectionSource.setCreating(db);
        try {
            onCreate(new MPSQLiteDatabase(db), connectionSource);
        } finally {
            connectionSource.setCreating(null);
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        connectionSource.setCreating(db);
        try {
            onUpgrade(new MPSQLiteDatabase(db), connectionSource, oldVersion, newVersion);
        } finally {
            connectionSource.setCreating(null);
        }
    }

    public ConnectionSource getConnectionSource() {
        return connectionSource;
    }

    @SuppressWarnings("unchecked")
    public synchronized <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) {
        Dao<?, ?> dao = daos.get(clazz);
        if (dao == null) {
            dao = new Dao<T, Object>(connectionSource, clazz);
            daos.put(clazz, dao);
        }
        return (D) dao;
    }
}
