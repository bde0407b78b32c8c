/*
 * Selects every asset of one scene inside a transaction. Because the function returns Unit, the
 * statement is handed back through the shared ObjectRef. The caller reads statement.element's
 * results after the scope has finished executing.
 */
package com.jaltenia.remas.cache.disk.db

import com.ctrip.sqllin.dsl.DatabaseScope
import com.ctrip.sqllin.dsl.sql.clause.EQ
import com.ctrip.sqllin.dsl.sql.clause.WHERE
import com.ctrip.sqllin.dsl.sql.statement.SelectStatement
import kotlin.jvm.internal.Ref

internal class AssetsBySceneQuery(
    private val statement: Ref.ObjectRef<SelectStatement<Asset>?>,
    private val scene: String,
) : (DatabaseScope) -> Unit {
    override fun invoke(scope: DatabaseScope) {
        scope.transaction {
            // This overwrites any statement already held by the ref, so each instance reports only
            // its latest run.
            statement.element = AssetTable.select(
                AssetTable.kSerializer(),
                WHERE(AssetTable.scene() EQ scene),
                false
            )
        }
    }
}
