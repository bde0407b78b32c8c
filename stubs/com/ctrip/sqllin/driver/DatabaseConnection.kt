// Stand-in for the SQLlin driver (the maker's fork of com.ctrip.kotlin:sqllin-driver): one connection
// over Android's SQLiteDatabase that runs statements with bound values and reads rows by column name.
package com.ctrip.sqllin.driver

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

class DatabaseConnection(private val db: SQLiteDatabase) {
    fun execSQL(sql: String, bindArgs: List<Any?> = emptyList()) {
        if (bindArgs.isEmpty()) db.execSQL(sql) else db.execSQL(sql, bindArgs.toTypedArray())
    }

    fun query(sql: String, bindArgs: List<Any?>): List<Map<String, Any?>> =
        db.rawQuery(sql, bindArgs.map { it?.toString() }.toTypedArray()).use { c ->
            val rows = mutableListOf<Map<String, Any?>>()
            while (c.moveToNext()) {
                rows += (0 until c.columnCount).associate { i ->
                    c.getColumnName(i) to when (c.getType(i)) {
                        Cursor.FIELD_TYPE_INTEGER -> c.getLong(i)
                        Cursor.FIELD_TYPE_FLOAT -> c.getDouble(i)
                        Cursor.FIELD_TYPE_STRING -> c.getString(i)
                        Cursor.FIELD_TYPE_BLOB -> c.getBlob(i)
                        else -> null
                    }
                }
            }
            rows
        }

    fun beginTransaction() = db.beginTransaction()

    fun endTransaction() {
        db.setTransactionSuccessful()
        db.endTransaction()
    }
}
