/*
 * Builds a SelectStatement on the given scope with no transaction, and returns it by writing it
 * into the shared Ref, since invoke returns Unit.
 */
package com.jaltenia.remas.cache.disk.db

import com.ctrip.sqllin.dsl.DatabaseScope
import com.ctrip.sqllin.dsl.sql.statement.SelectStatement
import kotlin.jvm.internal.Ref

class AssetDaoExecuteWithResultBlock<R : Any> internal constructor(
    private val statement: Ref.ObjectRef<SelectStatement<R>>,
    private val block: DatabaseScope.() -> SelectStatement<R>,
) : (DatabaseScope) -> Unit {
    override fun invoke(scope: DatabaseScope) {
        with(scope) {
            statement.element = block();
        }
    }
}
