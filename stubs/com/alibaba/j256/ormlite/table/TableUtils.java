// Stand-in for mPaaS's repackaged ORMLite: creates and drops the table of an annotated class.
package com.alibaba.j256.ormlite.table;

import com.alibaba.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class TableUtils {
    public static <T> int createTableIfNotExists(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
        TableInfo<T> info = TableInfo.of(dataClass);
        try {
            connectionSource.getDatabase().execSQL(info.createSql(true));
            for (String sql : info.indexSql()) {
                connectionSource.getDatabase().execSQL(sql);
            }
        } catch (RuntimeException e) {
            throw new SQLException(e);
        }
        // This is always 0, whereas ORMLite returns the number of statements it ran; dropTable's
        // result is also 0.
        return 0;
    }

    public static <T, ID> int dropTable(ConnectionSource connectionSource, Class<T> dataClass, boolean ignoreErrors) throws SQLException {
        try {
            connectionSource.getDatabase().execSQL("DROP TABLE " + (ignoreErrors ? "IF EXISTS " : "") + "`" + TableInfo.of(dataClass).tableName + "`");
        } catch (RuntimeException e) {
            if (!ignoreErrors) throw new SQLException(e);
        }
        return 0;
    }
}
