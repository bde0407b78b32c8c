/*
 * Builds a SelectStatement inside a transaction and hands it out through a shared Ref.ObjectRef,
 * because invoke returns Unit.
 */
package com.jaltenia.remas.cache.disk.db

import com.ctrip.sqllin.dsl.DatabaseScope
import com.ctrip.sqllin.dsl.sql.statement.SelectStatement
import kotlin.jvm.internal.Ref

class AssetDaoExecuteTransactionWithResultBlock<R : Any> internal constructor(
    private val statement: Ref.ObjectRef<SelectStatement<R>>,
    private val block: DatabaseScope.() -> SelectStatement<R>,
) : (DatabaseScope) -> Unit {
    override fun invoke(scope: DatabaseScope) {
        with(scope) {
            beginTransaction()
            try {
                // If block throws, element keeps its earlier value and endTransaction still runs.
                statement.element = block();
            } finally {
                endTransaction();
            }
        }
    }
}
