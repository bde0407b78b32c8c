/*
 * Adapts a DatabaseScope receiver lambda into a plain function that runs it against the scope
 * passed to invoke.
 */
package com.jaltenia.remas.cache.disk.db

import com.ctrip.sqllin.dsl.DatabaseScope

class AssetDaoExecuteBlock internal constructor(
    private val block: DatabaseScope.() -> Unit,
) : (DatabaseScope) -> Unit {
    override fun invoke(scope: DatabaseScope) {
        scope.block()
    }
}
