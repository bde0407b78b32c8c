// Stand-in for mPaaS's repackaged ORMLite: deletes the rows matching a Where (all rows without one).
package com.alibaba.j256.ormlite.stmt;

import com.alibaba.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class DeleteBuilder<T, ID> {
    private final Dao<T, ID> dao;
    private final Where<T, ID> where = new Where<>();

    public DeleteBuilder(Dao<T, ID> dao) {
        this.dao = dao;
    }

    public Where<T, ID> where() {
        return where;
    }

    public int delete() throws SQLException {
        try {
            return dao.db().delete(dao.getTableInfo().tableName, where.selection(), where.selectionArgs());
        } catch (RuntimeException e) {
            throw new SQLException(e);
        }
    }
}
