// Stand-in for mPaaS's repackaged ORMLite: AND-joined conditions whose values are bound as parameters.
package com.alibaba.j256.ormlite.stmt;

import java.util.ArrayList;
import java.util.List;

public class Where<T, ID> {
    private final StringBuilder clause = new StringBuilder();
    private final List<String> args = new ArrayList<>();

    private Where<T, ID> add(String column, String op, Object value) {
        // Conditions are joined with AND on their own, and there is no and() or or(); ORMLite
        // needs one of those between conditions.
        if (clause.length() > 0) clause.append(" AND ");
        clause.append('`').append(column).append("` ").append(op).append(" ?");
        args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
        return this;
    }

    public Where<T, ID> eq(String column, Object value) {
        return add(column, "=", value);
    }

    public Where<T, ID> le(String column, Object value) {
        return add(column, "<=", value);
    }

    public Where<T, ID> like(String column, Object value) {
        return add(column, "LIKE", value);
    }

    String selection() {
        return clause.length() == 0 ? null : clause.toString();
    }

    String[] selectionArgs() {
        return args.isEmpty() ? null : args.toArray(new String[0]);
    }
}
