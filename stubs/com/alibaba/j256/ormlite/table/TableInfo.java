// Stand-in for mPaaS's repackaged ORMLite: the table name and columns read from a class's annotations.
package com.alibaba.j256.ormlite.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.j256.ormlite.field.DatabaseField;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TableInfo<T> {
    private static final Map<Class<?>, TableInfo<?>> CACHE = new ConcurrentHashMap<>();

    public final Class<T> type;
    public final String tableName;
    public final List<Field> fields = new ArrayList<>();
    public final List<String> columns = new ArrayList<>();
    public Field idField;
    public String idColumn;

    /**
     * A class with no annotated field is accepted here, where ORMLite raises an error, so
     * createSql would then build a CREATE TABLE with no columns.
     */
    private TableInfo(Class<T> type) {
        this.type = type;
        DatabaseTable table = type.getAnnotation(DatabaseTable.class);
        String name = table == null ? "" : table.tableName();
        tableName = name.isEmpty() ? type.getSimpleName().toLowerCase() : name;
        // Only fields declared on this class itself are read, unlike ORMLite, which also takes
        // annotated fields of superclasses. The dataType attribute is ignored, so a column's type
        // comes from the Java type alone.
        for (Field f : type.getDeclaredFields()) {
            DatabaseField df = f.getAnnotation(DatabaseField.class);
            if (df == null) continue;
            f.setAccessible(true);
            String column = df.columnName().isEmpty() ? f.getName() : df.columnName();
            fields.add(f);
            columns.add(column);
            // A second id field replaces the first here, where ORMLite throws.
            if (df.id()) {
                idField = f;
                idColumn = column;
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> TableInfo<T> of(Class<T> type) {
        TableInfo<?> info = CACHE.get(type);
        if (info == null) {
            info = new TableInfo<>(type);
            CACHE.put(type, info);
        }
        return (TableInfo<T>) info;
    }

    public String createSql(boolean ifNotExists) {
        StringBuilder sb = new StringBuilder("CREATE TABLE ");
        if (ifNotExists) sb.append("IF NOT EXISTS ");
        sb.append('`').append(tableName).append("` (");
        for (int i = 0; i < fields.size(); i++) {
            Field f = fields.get(i);
            DatabaseField df = f.getAnnotation(DatabaseField.class);
            if (i > 0) sb.append(", ");
            sb.append('`').append(columns.get(i)).append("` ").append(sqlType(f.getType()));
            if (df.id()) sb.append(" PRIMARY KEY");
            else if (df.unique()) sb.append(" UNIQUE");
            if (!df.defaultValue().isEmpty()) sb.append(" DEFAULT ").append(android.database.DatabaseUtils.sqlEscapeString(df.defaultValue()));
        }
        return sb.append(')').toString();
    }

    public List<String> indexSql() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < fields.size(); i++) {
            if (fields.get(i).getAnnotation(DatabaseField.class).index()) {
                String column = columns.get(i);
                list.add("CREATE INDEX IF NOT EXISTS `" + tableName + "_" + column + "_idx` ON `" + tableName + "` (`" + column + "`)");
            }
        }
        return list;
    }

    private static String sqlType(Class<?> c) {
        if (c == long.class || c == Long.class || c == int.class || c == Integer.class
                || c == boolean.class || c == Boolean.class || c == short.class || c == Short.class) {
            return "INTEGER";
        }
        if (c == double.class || c == Double.class || c == float.class || c == Float.class) return "REAL";
        return "TEXT";
    }

    public ContentValues toValues(T item) {
        ContentValues values = new ContentValues();
        try {
            for (int i = 0; i < fields.size(); i++) {
                put(values, columns.get(i), fields.get(i).get(item));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    public static void put(ContentValues values, String column, Object v) {
        if (v == null) values.putNull(column);
        else if (v instanceof Long) values.put(column, (Long) v);
        else if (v instanceof Integer) values.put(column, (Integer) v);
        else if (v instanceof Boolean) values.put(column, (Boolean) v ? 1 : 0);
        else if (v instanceof Double) values.put(column, (Double) v);
        else if (v instanceof Float) values.put(column, (Float) v);
        else values.put(column, v.toString());
    }

    public Object idOf(T item) {
        try {
            return idField == null ? null : idField.get(item);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public T fromCursor(Cursor cursor) {
        try {
            T item = type.getDeclaredConstructor().newInstance();
            for (int i = 0; i < fields.size(); i++) {
                int index = cursor.getColumnIndex(columns.get(i));
                if (index < 0) continue;
                Field f = fields.get(i);
                Class<?> c = f.getType();
                if (cursor.isNull(index)) {
                    if (!c.isPrimitive()) f.set(item, null);
                } else if (c == long.class || c == Long.class) f.set(item, cursor.getLong(index));
                else if (c == int.class || c == Integer.class) f.set(item, cursor.getInt(index));
                else if (c == boolean.class || c == Boolean.class) f.set(item, cursor.getInt(index) != 0);
                else if (c == double.class || c == Double.class) f.set(item, cursor.getDouble(index));
                else if (c == float.class || c == Float.class) f.set(item, cursor.getFloat(index));
                else f.set(item, cursor.getString(index));
            }
            return item;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
