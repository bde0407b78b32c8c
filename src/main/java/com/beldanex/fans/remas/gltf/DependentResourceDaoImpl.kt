/*
 * Stores and reads dependent-resource rows in the tb_resource_dependence table through an ORMLite
 * DAO built from the given open helper. Rows are found by their own url, by parent_url or
 * parent_id, or by a non-positive size. Every public operation goes through runSafely, so database
 * errors never reach callers: they become a null result, or 0 for sumSize. The two inner update
 * classes wrap an update as a function that returns the affected row count.
 */
package com.beldanex.fans.remas.gltf

import com.alibaba.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.alibaba.j256.ormlite.dao.Dao
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.util.logDebug
import com.mpaas.mas.adapter.api.MPLogger
import java.io.PrintWriter
import java.io.StringWriter

internal class DependentResourceDaoImpl(dbOpenHelper: OrmLiteSqliteOpenHelper) {
    /**
     * Wraps a full-row update of one record, matched by its url id, as a callable that returns the
     * number of rows changed.
     */
    private inner class DependentRecordUpdate(private val record: DependentResourceRecord) :
        () -> Int {
        override fun invoke(): Int {
            return dao.update(record)
        }
    }

    /**
     * Sets cache_path on every row whose url equals the given url when invoked, and returns the
     * number of rows changed.
     */
    private inner class DependenceCachePathUpdate(
        private val url: String,
        private val cachePath: String
    ) : () -> Int {
        override fun invoke(): Int {
            val updateBuilder = dao.updateBuilder()
            val where = updateBuilder.where()
            where.eq("url", url)
            updateBuilder.updateColumnValue(
                "cache_path",
                cachePath
            )
            return updateBuilder.update()
        }
    }

    /**
     * DAO keyed by the record's url string, shared by every query and update in this class.
     */
    private val dao: Dao<DependentResourceRecord, String> =
        dbOpenHelper.getDao(DependentResourceRecord::class.java)

    fun addDependentRecord(record: DependentResourceRecord) {
        // createIfNotExists inserts only when no row has this url, so a duplicate url leaves the
        // stored row unchanged.
        runSafely("addDependentRecord") { dao.createIfNotExists(record) }
    }

    fun clearTable() {
        runSafely("clearTable") {
            val deleteBuilder = dao.deleteBuilder()
            // A delete builder with no where clause removes every row.
            deleteBuilder.delete()
        }
    }

    fun deleteDependentRecordByParentId(parentId: String) {
        runSafely("deleteDependentRecordByParentId") {
            val builder = dao.deleteBuilder()
            // This deletes by parent_id, while the queries group children by parent_url.
            builder.where().eq("parent_id", parentId)
            builder.delete()
        }
    }

    fun queryDependentRecords(gltfUrl: String): List<DependentResourceRecord>? {
        return runSafely("queryDependentRecords") {
            val queryBuilder = dao.queryBuilder()
            queryBuilder.where().eq("parent_url", gltfUrl)
            queryBuilder.query()
        }
    }

    fun queryInvalidSizeRecords(): List<DependentResourceRecord>? {
        return runSafely("queryInvalidSizeRecords") {
            val queryBuilder = dao.queryBuilder()
            // Matches rows whose size is zero or negative, including records saved with the
            // default size of 0.
            queryBuilder.where().le("size", 0)
            queryBuilder.query()
        }
    }

    /**
     * Returns the first record whose url starts with the given url.
     */
    fun querySingleRecord(url: String): DependentResourceRecord? {
        return runSafely("querySingleRecord") {
            val queryBuilder = dao.queryBuilder()
            // The url is used as a LIKE prefix, so any % or _ inside it also acts as a wildcard.
            queryBuilder.where().like("url", "$url%")
            queryBuilder.queryForFirst()
        }
    }

    /**
     * Runs the block; on failure logs and reports the error and returns null.
     */
    fun <R> runSafely(operation: String?, block: () -> R): R? {
        // A block that returns null looks the same to the caller as a failure.
        try {
            return block.invoke()
        } catch (e: Throwable) {
            if (AppContextHolder.isDebug) e.printStackTrace()
            logDebug("gltfKit", "DependentResourceDaoImpl error: $operation ,msg ${e.message}")
            val sw = StringWriter()
            val pw = PrintWriter(sw)
            e.printStackTrace(pw)
            pw.flush()
            val errorTrace = sw.toString()
            MPLogger.event(
                "resource_db_error", "exception", mutableMapOf(
                    "errorTrace" to errorTrace,
                    "msg" to (e.message ?: ""),
                    "result" to "-1"
                ).run {
                    // The note key is added only when an operation name was given.
                    if (operation != null) put("note", operation)
                    this
                })
            pw.close()
        }
        return null
    }


    fun sumSize(parentUrl: String?): Long {
        return runSafely("sumSize") {
            // With a null parentUrl the filter stays empty and the sum covers the whole table.
            var sub = ""
            var arguments = emptyArray<String>()
            if (parentUrl != null) {
                sub = "where parent_url = ?"
                arguments = arrayOf(parentUrl)
            }
            // SQL sum gives null when no rows match, which turns into 0. For example, sizes 100
            // and 250 give "350", which parses to 350L.
            dao.queryRaw("select sum(size) as total_size from tb_resource_dependence $sub", *arguments)
                .firstResult.first()?.toLongOrNull()
        } ?: 0L
    }

    /**
     * Each pair is a column name and its new value, applied to every row whose url equals the
     * given url.
     */
    public fun updateParams(url: String, params: Array<kotlin.Pair<String, Any?>>) {
        runSafely("updateParams") {
            val updateBuilder = dao.updateBuilder()
            val where = updateBuilder.where()
            where.eq("url", url)
            params.forEach {
                updateBuilder.updateColumnValue(it.first, it.second)
            }
            updateBuilder.update()
        }
    }

}
