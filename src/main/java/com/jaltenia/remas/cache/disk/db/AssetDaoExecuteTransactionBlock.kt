/*
 * Runs a DatabaseScope lambda between beginTransaction and endTransaction on the given scope.
 */
package com.jaltenia.remas.cache.disk.db

import com.ctrip.sqllin.dsl.DatabaseScope

class AssetDaoExecuteTransactionBlock internal constructor(
    private val block: DatabaseScope.() -> Unit,
) : (DatabaseScope) -> Unit {
    override fun invoke(scope: DatabaseScope) {
        with(scope) {
            beginTransaction()
            try {
                block();
            } finally {
                endTransaction();
            }
        }
    }
}
