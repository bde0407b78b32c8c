/*
 * The asset table as SQLlin's processor generates it: its name and row serializer, a column
 * element per column the DAO reads, a setter per column it updates, and the create-table SQL.
 * dbInitializer opens the v2 database in the app's database folder, creating the table on first use.
 */
package com.jaltenia.remas.cache.disk.db

import com.beldanex.fans.basic.util.AppContextHolder
import com.ctrip.sqllin.dsl.Database
import com.ctrip.sqllin.dsl.sql.Table
import com.ctrip.sqllin.dsl.sql.clause.ClauseString
import com.ctrip.sqllin.dsl.sql.clause.SetClause

object AssetTable : Table<Asset>("remas_asset") {
    override fun kSerializer() = Asset.serializer()

    fun fileIdMd5() = ClauseString("fileIdMd5", this, false)
    fun scene() = ClauseString("scene", this, false)
    fun size() = ClauseString("size", this, false)
    val orderByAccess get() = ClauseString("lastAccessTime", this, false)

    fun SetClause<Asset>.setState(state: Int) = appendValue("state", state)
    fun SetClause<Asset>.setExpireTime(expireTime: Long?) = appendValue("expireTime", expireTime)
    fun SetClause<Asset>.setScene(scene: String?) = appendValue("scene", scene)
    fun SetClause<Asset>.setExtra(extra: String?) = appendValue("extra", extra)
    fun SetClause<Asset>.setLastAccessTime(lastAccessTime: Long) = appendValue("lastAccessTime", lastAccessTime)

    fun createTableSql() = "CREATE TABLE IF NOT EXISTS remas_asset (name TEXT, fileIdMd5 TEXT PRIMARY KEY, " +
        "url TEXT, hash TEXT, size INTEGER, mime TEXT, path TEXT, lastAccessTime INTEGER, createTime INTEGER, " +
        "scene TEXT, state INTEGER, extra TEXT, expireTime INTEGER)"
}

internal val dbInitializer: () -> Database? = {
    AppContextHolder.context?.let { Database(it, "fans_remas_v2.db", 1, CreateAssetTable) }
}
