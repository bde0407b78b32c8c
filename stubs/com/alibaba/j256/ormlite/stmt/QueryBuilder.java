// Stand-in for mPaaS's repackaged ORMLite: selects rows matching a Where.
package com.alibaba.j256.ormlite.stmt;

import com.alibaba.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class QueryBuilder<T, ID> {
    private final Dao<T, ID> dao;
    private final Where<T, ID> where = new Where<>();

    public QueryBuilder(Dao<T, ID> dao) {
        this.dao = dao;
    }

    public Where<T, ID> where() {
        return where;
    }

    public List<T> query() throws SQLException {
        return dao.query(where.selection(), where.selectionArgs(), null, null);
    }

    public T queryForFirst() throws SQLException {
        List<T> list = dao.query(where.selection(), where.selectionArgs(), null, "1");
        return list.isEmpty() ? null : list.get(0);
    }
}
