// Stand-in for mPaaS's repackaged ORMLite: the rows of a raw query.
package com.alibaba.j256.ormlite.dao;

import java.util.List;

public class GenericRawResults<T> {
    private final List<T> rows;

    public GenericRawResults(List<T> rows) {
        this.rows = rows;
    }

    public List<T> getResults() {
        return rows;
    }

    public T getFirstResult() {
        return rows.isEmpty() ? null : rows.get(0);
    }
}
