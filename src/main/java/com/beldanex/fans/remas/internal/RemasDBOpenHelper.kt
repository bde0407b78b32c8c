/*
 * Opens fans_remas_storage.db at schema version 2. A fresh database gets both the asset and
 * dependent resource tables, while an upgrade from version 1 adds only the dependent resource
 * table. Table-creation failures are never rethrown; their stack trace and message are reported as
 * a resource_db_error event.
 */
package com.beldanex.fans.remas.internal

import android.content.Context

import com.alibaba.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.alibaba.j256.ormlite.support.ConnectionSource
import com.alibaba.j256.ormlite.table.TableUtils
import com.alibaba.mpaasdb.MPSQLiteDatabase
import com.beldanex.fans.remas.gltf.DependentResourceRecord
import com.beldanex.fans.remas.model.AssetRecord
import com.mpaas.mas.adapter.api.MPLogger

import java.io.PrintWriter
import java.io.StringWriter
import java.sql.SQLException

/**
 * Raising the version passed here to 2 makes the helper call onUpgrade with oldVersion 1 on
 * databases created earlier.
 */
internal class RemasDBOpenHelper(context: Context) :
    OrmLiteSqliteOpenHelper(context, "fans_remas_storage.db", null, 2) {

    override fun onCreate(
        sqLiteDatabase: MPSQLiteDatabase,
        connectionSource: ConnectionSource
    ) {
        try {
            // createTableIfNotExists keeps an existing table from causing a failure.
            TableUtils.createTableIfNotExists(connectionSource, AssetRecord::class.java)
            TableUtils.createTableIfNotExists(connectionSource, DependentResourceRecord::class.java)
        } catch (e: SQLException) {
            // The stack trace is rendered into a string so it can travel as a map value in the
            // event.
            val sw = StringWriter()
            val pw = PrintWriter(sw)
            e.printStackTrace(pw)
            pw.flush()
            val errorInfo = sw.toString()
            val info = hashMapOf(
                "errorTrace" to errorInfo,
                "msg" to (e.message ?: ""),
                "result" to "-1",
                "note" to "Remas DB create error, version = 2"
            )
            MPLogger.event("resource_db_error", "exception", info)
            pw.close()
        }
    }

    override fun onUpgrade(
        database: MPSQLiteDatabase,
        connectionSource: ConnectionSource,
        oldVersion: Int,
        newVersion: Int
    ) {
        // Version 2 adds the dependent resource table
        if (oldVersion == 1) {
            // Any other oldVersion passes through unchanged, because creating the dependent
            // resource table is all a version 1 schema needs to reach version 2.
            try {
                TableUtils.createTableIfNotExists(connectionSource, DependentResourceRecord::class.java)
            } catch (e: SQLException) {
                val note = "Remas DB onUpgrade error oldVersion = $oldVersion, newVersion = $newVersion"
                val sw = StringWriter()
                val pw = PrintWriter(sw)
                e.printStackTrace(pw)
                pw.flush()
                val errorInfo = sw.toString()
                val info = hashMapOf(
                    "errorTrace" to errorInfo,
                    "msg" to (e.message ?: ""),
                    "result" to "-1",
                    "note" to note
                )
                MPLogger.event("resource_db_error", "exception", info)
                pw.close()
            }
        }
    }
}
