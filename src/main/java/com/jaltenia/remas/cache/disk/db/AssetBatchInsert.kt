/*
 * Inserts a list of assets inside one transaction, so the whole batch is committed or rolled back
 * together.
 */
package com.jaltenia.remas.cache.disk.db

import com.ctrip.sqllin.dsl.DatabaseScope

internal class AssetBatchInsert(private val assets: List<Asset>) : (DatabaseScope) -> Unit {

    override fun invoke(scope: DatabaseScope) {
        scope.transaction {
            AssetTable INSERT assets
        }
    }
}
