/*
 * Deletes every asset row whose scene is not listed in keepScenes, with no surrounding
 * transaction.
 */
package com.jaltenia.remas.cache.disk.db

import com.ctrip.sqllin.dsl.DatabaseScope
import com.ctrip.sqllin.dsl.sql.clause.NIN
import com.ctrip.sqllin.dsl.sql.clause.WHERE

internal class RemoveAllExceptScenes(
    private val keepScenes: List<String>
) : (DatabaseScope) -> Unit {

    override fun invoke(scope: DatabaseScope) {
        with(scope) {
            // Under SQL null rules, rows with a null scene do not match NOT IN and stay.
            AssetTable DELETE WHERE(AssetTable.scene() NIN keepScenes)
        }
    }
}
