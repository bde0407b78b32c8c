/*
 * Creates the asset table on a raw connection using AssetTable's create-table SQL.
 */
package com.jaltenia.remas.cache.disk.db

import com.ctrip.sqllin.driver.DatabaseConnection

internal object CreateAssetTable : (DatabaseConnection) -> Unit {
    override fun invoke(conn: DatabaseConnection) {
        conn.execSQL(AssetTable.createTableSql())
    }
}
