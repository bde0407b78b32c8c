// Stand-in for mPaaS's repackaged ORMLite: reads and writes rows of one annotated class, values always bound as SQL parameters.
package com.alibaba.j256.ormlite.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.j256.ormlite.stmt.DeleteBuilder;
import com.alibaba.j256.ormlite.stmt.QueryBuilder;
import com.alibaba.j256.ormlite.stmt.UpdateBuilder;
import com.alibaba.j256.ormlite.support.ConnectionSource;
import com.alibaba.j256.ormlite.table.TableInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Dao<T, ID> {
    private final ConnectionSource connectionSource;
    private final TableInfo<T> info;

    public Dao(ConnectionSource connectionSource, Class<T> dataClass) {
        this.connectionSource = connectionSource;
        this.info = TableInfo.of(dataClass);
    }

    public SQLiteDatabase db() {
        return connectionSource.getDatabase();
    }

    public TableInfo<T> getTableInfo() {
        return info;
    }

    public int create(T data) throws SQLException {
        try {
            return db().insertOrThrow(info.tableName, null, info.toValues(data)) >= 0 ? 1 : 0;
        } catch (RuntimeException e) {
            throw new SQLException(e);
        }
    }

    public T createIfNotExists(T data) throws SQLException {
        Object id = info.idOf(data);
        if (id != null) {
            T existing = queryForId(id);
            if (existing != null) return existing;
        }
        create(data);
        return data;
    }

    public T queryForId(Object id) throws SQLException {
        QueryBuilder<T, ID> qb = queryBuilder();
        qb.where().eq(info.idColumn, id);
        return qb.queryForFirst();
    }

    public int update(T data) throws SQLException {
        try {
            // ORMLite refuses to update a class with no id field, but here the WHERE then names a
            // column `null`, and SQLite's error comes back as a SQLException.
            return db().update(info.tableName, info.toValues(data), "`" + info.idColumn + "` = ?",
                    new String[]{String.valueOf(info.idOf(data))});
        } catch (RuntimeException e) {
            throw new SQLException(e);
        }
    }

    public List<T> queryForAll() throws SQLException {
        return queryBuilder().query();
    }

    public QueryBuilder<T, ID> queryBuilder() {
        return new QueryBuilder<>(this);
    }

    public UpdateBuilder<T, ID> updateBuilder() {
        return new UpdateBuilder<>(this);
    }

    public DeleteBuilder<T, ID> deleteBuilder() {
        return new DeleteBuilder<>(this);
    }

    public List<T> query(String selection, String[] args, String orderBy, String limit) throws SQLException {
        List<T> list = new ArrayList<>();
        try (Cursor c = db().query(info.tableName, null, selection, args, null, null, orderBy, limit)) {
            while (c.moveToNext()) list.add(info.fromCursor(c));
        } catch (RuntimeException e) {
            throw new SQLException(e);
        }
        return list;
    }

    /**
     * All rows are read here and the cursor is closed at once, whereas ORMLite's raw results keep
     * a cursor open until they are closed or fully read.
     */
    public GenericRawResults<String[]> queryRaw(String query, String... arguments) throws SQLException {
        List<String[]> rows = new ArrayList<>();
        try (Cursor c = db().rawQuery(query, arguments)) {
            while (c.moveToNext()) {
                String[] row = new String[c.getColumnCount()];
                for (int i = 0; i < row.length; i++) row[i] = c.isNull(i) ? null : c.getString(i);
                rows.add(row);
            }
        } catch (RuntimeException e) {
            throw new SQLException(e);
        }
        return new GenericRawResults<>(rows);
    }
}
