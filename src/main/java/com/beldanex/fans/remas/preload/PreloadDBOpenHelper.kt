/*
 * Opens the SQLite file that holds the preload task table at schema version 3 through ORMLite. A
 * fresh database gets the table created. Any version change drops the table, losing every stored
 * task, and recreates it through onCreate. Errors in either step are caught, so opening continues.
 */
package com.beldanex.fans.remas.preload

import android.content.Context
import com.alibaba.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.alibaba.j256.ormlite.support.ConnectionSource
import com.alibaba.j256.ormlite.table.TableUtils
import com.alibaba.mpaasdb.MPSQLiteDatabase
import com.beldanex.fans.util.logDebug
import java.sql.SQLException

class PreloadDBOpenHelper(context: Context) :
    OrmLiteSqliteOpenHelper(context, "fans_preload_storage.db", null, 3) {
    override fun onCreate(sqLiteDatabase: MPSQLiteDatabase, connectionSource: ConnectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, PreDownloadTask::class.java)
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }

    override fun onUpgrade(
        database: MPSQLiteDatabase,
        connectionSource: ConnectionSource,
        oldVersion: Int,
        newVersion: Int
    ) {
        logDebug("OrmLiteSqliteOpenHelper", "onUpgrade db, oldVersion is $oldVersion, newVersion is $newVersion")
        runCatching {
            // ignoreErrors is true, so a table that does not exist does not stop the recreate.
            TableUtils.dropTable<PreDownloadTask?, Any?>(connectionSource, PreDownloadTask::class.java, true)
            onCreate(database, connectionSource)
        }
    }
}
