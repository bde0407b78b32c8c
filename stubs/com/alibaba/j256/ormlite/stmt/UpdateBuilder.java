// Stand-in for mPaaS's repackaged ORMLite: sets columns on the rows matching a Where.
package com.alibaba.j256.ormlite.stmt;

import android.content.ContentValues;

import com.alibaba.j256.ormlite.dao.Dao;
import com.alibaba.j256.ormlite.table.TableInfo;

import java.sql.SQLException;

public class UpdateBuilder<T, ID> {
    private final Dao<T, ID> dao;
    private final Where<T, ID> where = new Where<>();
    private final ContentValues values = new ContentValues();

    public UpdateBuilder(Dao<T, ID> dao) {
        this.dao = dao;
    }

    public Where<T, ID> where() {
        return where;
    }

    public UpdateBuilder<T, ID> updateColumnValue(String column, Object value) {
        // The column name is taken unchecked, unlike ORMLite, which rejects a name that no field
        // maps to.
        TableInfo.put(values, column, value);
        return this;
    }

    public int update() throws SQLException {
        try {
            return dao.db().update(dao.getTableInfo().tableName, values, where.selection(), where.selectionArgs());
        } catch (RuntimeException e) {
            throw new SQLException(e);
        }
    }
}
