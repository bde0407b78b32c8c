/*
 * AssetStorage over the ORMLite DAO of AssetRecord. Values are bound as SQL parameters; column
 * names given by callers must be columns of the table.
 */
package com.beldanex.fans.remas.internal

import com.alibaba.j256.ormlite.dao.Dao
import com.beldanex.fans.remas.model.AssetRecord

/**
 * Each method is one DAO call or query builder. insert is the only synchronized one, so two
 * inserts can't interleave their update and create steps. column() checks each column name a
 * caller passes before it reaches a builder or a query string. The fixed names (fileid_md5, state,
 * log_scene, mime) are written directly.
 */
internal class AssetDao2(helper: RemasDBOpenHelper) : AssetStorage {
    private val dao: Dao<AssetRecord, String> = helper.getDao(AssetRecord::class.java)
    private val table = dao.tableInfo.tableName

    private fun column(name: String): String {
        // Throws IllegalArgumentException for a name outside the table, before any SQL runs.
        require(name in dao.tableInfo.columns) { "unknown column $name" }
        return name
    }

    @Synchronized
    override fun insert(record: AssetRecord) {
        // update returns the number of changed rows; 0 means no row has this id, so the row is
        // created instead.
        if (dao.update(record) == 0) dao.create(record)
    }

    override fun update(storageKey: String, column: String, value: Any?) {
        val builder = dao.updateBuilder()
        builder.where().eq("fileid_md5", storageKey)
        builder.updateColumnValue(column(column), value)
        builder.update()
    }

    override fun delete(storageKey: String) {
        val builder = dao.deleteBuilder()
        builder.where().eq("fileid_md5", storageKey)
        builder.delete()
    }

    /**
     * The storage key is the DAO id.
     */
    override fun findAsset(storageKey: String): AssetRecord? = dao.queryForId(storageKey)

    override fun queryKeysByStatus(status: Int): List<String> {
        return dao.query("state = ?", arrayOf(status.toString()), null, null).map { it.storageKey }
    }

    override fun queryWithColumn(column: String): List<AssetRecord> {
        val c = column(column)
        // Both conditions are needed to skip NULL and empty strings alike.
        return dao.query("`$c` IS NOT NULL AND `$c` != ''", null, null, null)
    }

    override fun updateStatus(scene: Int, status: Int) {
        val builder = dao.updateBuilder()
        builder.where().eq("log_scene", scene.toString())
        builder.updateColumnValue("state", status)
        builder.update()
    }

    override fun queryOrderBy(column: String, ascending: Boolean): List<AssetRecord> {
        // Only the order is given; with a null filter and limit every row comes back.
        return dao.query(null, null, "`${column(column)}` " + if (ascending) "ASC" else "DESC", null)
    }

    override fun getTypeStats(): Map<String, Pair<Long, Long>> {
        val stats = LinkedHashMap<String, Pair<Long, Long>>()
        dao.queryRaw("select mime, sum(size), count(*) from $table where state = ? group by mime", "1").results.forEach {
            // Dots at either end are trimmed, so .png and png are counted together; a null or
            // empty type counts as other.
            val type = it[0]?.trim('.')?.ifEmpty { null } ?: "other"
            stats[type] = (it[1]?.toLongOrNull() ?: 0L) to (it[2]?.toLongOrNull() ?: 0L)
        }
        return stats
    }

    override fun sumSize(): Long {
        // With no downloaded rows the sum is null, which is read as 0.
        return dao.queryRaw("select sum(size) from $table where state = ?", "1").firstResult?.get(0)?.toLongOrNull() ?: 0L
    }

    override fun clearAll() {
        dao.deleteBuilder().delete()
    }
}
