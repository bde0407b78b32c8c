// Stand-in for the SQLlin DSL (the maker's fork of com.ctrip.kotlin:sqllin-dsl): a database opened
// through SQLiteOpenHelper and the scope whose INSERT/UPDATE/DELETE/select build parameterised SQL.
package com.ctrip.sqllin.dsl

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.ctrip.sqllin.driver.DatabaseConnection
import com.ctrip.sqllin.dsl.sql.Table
import com.ctrip.sqllin.dsl.sql.clause.SelectClause
import com.ctrip.sqllin.dsl.sql.clause.SelectCondition
import com.ctrip.sqllin.dsl.sql.clause.SetClause
import com.ctrip.sqllin.dsl.sql.clause.WhereClause
import com.ctrip.sqllin.dsl.sql.statement.SelectStatement
import com.ctrip.sqllin.dsl.sql.statement.encodeRow
import kotlinx.serialization.KSerializer

class Database(context: Context, name: String, version: Int, create: (DatabaseConnection) -> Unit) {
    private val connection = DatabaseConnection(object : SQLiteOpenHelper(context, name, null, version) {
        override fun onCreate(db: SQLiteDatabase) = create(DatabaseConnection(db))
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
    }.writableDatabase)

    operator fun <T> invoke(block: DatabaseScope.() -> T): T = DatabaseScope(connection).block()
}

class DatabaseScope internal constructor(private val connection: DatabaseConnection) {
    fun beginTransaction() = connection.beginTransaction()

    fun endTransaction() = connection.endTransaction()

    /**
     * Commits even when the block throws, because the connection's endTransaction always marks the
     * transaction successful first. SQLlin's driver marks success only after the work completes,
     * so a throw there rolls back.
     */
    fun <T> transaction(block: DatabaseScope.() -> T): T {
        beginTransaction()
        try {
            return block()
        } finally {
            endTransaction()
        }
    }

    infix fun <T> Table<T>.INSERT(entity: T) = INSERT(listOf(entity))

    infix fun <T> Table<T>.INSERT(entities: Iterable<T>) {
        entities.forEach { entity ->
            val row = encodeRow(kSerializer(), entity)
            connection.execSQL(
                "INSERT INTO $tableName (${row.keys.joinToString(",")}) VALUES (${row.keys.joinToString(",") { "?" }})",
                row.values.toList()
            )
        }
    }

    infix fun <T> Table<T>.DELETE(clause: WhereClause) =
        connection.execSQL("DELETE FROM $tableName${clause.tail}", clause.args)

    infix fun <T> Table<T>.UPDATE(clause: SetClause<T>) = UpdateStatement(this, clause)

    inner class UpdateStatement<T>(private val table: Table<T>, private val set: SetClause<T>) {
        infix fun WHERE(condition: SelectCondition) = connection.execSQL(
            "UPDATE ${table.tableName} SET ${set.values.keys.joinToString(",") { "$it = ?" }} WHERE ${condition.sql}",
            set.values.values.toList() + condition.args
        )
    }

    fun <T> Table<*>.select(serializer: KSerializer<T>, clause: SelectClause?, isDistinct: Boolean = false) =
        SelectStatement(connection, serializer, tableName, clause, isDistinct)
}
