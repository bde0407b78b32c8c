/*
 * The asset table (tb_remas_asset) as the cache and its cleaner use it. Rows are addressed by
 * storage key; state 1 means downloaded, 0 not downloaded, 403 released by its scene.
 */
package com.beldanex.fans.remas.internal

import com.beldanex.fans.remas.model.AssetRecord

interface AssetStorage {
    /** Inserts the record, replacing a row with the same storage key. */
    fun insert(record: AssetRecord)

    fun update(storageKey: String, column: String, value: Any?)

    fun delete(storageKey: String)

    fun findAsset(storageKey: String): AssetRecord?

    fun queryKeysByStatus(status: Int): List<String>

    /** Rows whose column holds a non-empty value. */
    fun queryWithColumn(column: String): List<AssetRecord>

    /** Sets the state of every row of a log scene. */
    fun updateStatus(scene: Int, status: Int)

    fun queryOrderBy(column: String, ascending: Boolean): List<AssetRecord>

    /** Per mime type: summed size in bytes and row count. */
    fun getTypeStats(): Map<String, Pair<Long, Long>>

    /** Summed size of the downloaded rows. */
    fun sumSize(): Long

    fun clearAll()
}
