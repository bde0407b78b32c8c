/*
 * Keeps the on-disk asset cache under a size budget and reports the results as analytics events.
 * startCleanIfDue is the entry point: it checks a remote degrade switch and a six-hour interval
 * persisted in KvStorage, then runs one cleaning pass on a background executor. That pass is
 * either processBySqlSort, which deletes database-tracked assets in batches until the summed size
 * fits, or recycleToLimit, which repeatedly deletes the oldest half of the top-level files. Every
 * path skips entries whose storage key the current session still holds. Configuration values are
 * read once and cached in fields, so they stay fixed for this instance's lifetime.
 */
package com.beldanex.fans.remas.cache

import androidx.annotation.WorkerThread
import com.beldanex.fans.basic.util.StorageUtils
import com.beldanex.fans.nebula.cache.okhttp.OkHttpManager
import com.beldanex.fans.remas.DefaultSessionHolder
import com.beldanex.fans.remas.internal.AppCacheDirs
import com.beldanex.fans.remas.internal.AssetDataManager
import com.beldanex.fans.remas.model.AssetRecord
import com.beldanex.fans.remas.util.FileContentUtils
import com.beldanex.fans.remas.util.FileUtils2
import com.beldanex.fans.remas.util.SizeUtils
import com.beldanex.fans.remas.util.ThreadUtils
import com.beldanex.fans.util.ConfigUtil
import com.beldanex.fans.util.logDebug
import com.beldanex.fans.util.trackEventVarargs
import com.mpaas.mas.adapter.api.MPLogger
import com.beldanex.fans.foundation.storage.KvStorage
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import kotlin.collections.mutableMapOf
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost

class CacheCleaner {

    /**
     * Set on the caller's thread and cleared on the background thread, so it is volatile; it stops
     * a second pass from being queued while one is still running.
     */
    @Volatile
    private var cleaning = false
    /**
     * -1 means the timestamp has not been loaded from KvStorage yet; startCleanIfDue loads it
     * lazily on first use.
     */
    private var lastCleanTs = -1L
    private val cleanIntervalMs = TimeUnit.HOURS.toMillis(6)

    // 标记是否降级缓存回收
    private var downgradeCacheRecycle: Boolean? = null

    /**
     * Stays null until a non-empty config value is read, so an empty config is queried again on
     * every call.
     */
    private var cacheRecycleIgnoreScenes: List<String>? = null

    /**
     * 细分流程调用：ASSET 内部场景缓存策略
     */
    fun clearSceneAssets() {
        val scenesJsonStr = AssetDataManager.getAssetStorage().queryKeysByStatus(403);
        if (scenesJsonStr.isNullOrEmpty()) {
            return;
        }
        scenesJsonStr.forEach { sceneId ->
            DefaultSessionHolder.session().hasStorageKey(sceneId)
        }
    }

    /**
     * 更新超长时间未使用 Asset ，周期长度配置于后台
     */
    fun removeLongUnused() {
        // 默认 false 代表开启， true 代表降级
        val downgradeLongUnused = ConfigUtil.getConfigValue("remas_cache_long_unused_degrade", "false")
        // A config value of exactly "true" disables this step; any other value, including a
        // missing one, keeps it on.
        if (downgradeLongUnused == "true") {
            return
        }
        val records = AssetDataManager.getAssetStorage().queryWithColumn("extend_info")
        val nowTs = System.currentTimeMillis()
        for (record in records) {
            val longUnusedSec = record.longUnused
            // longUnused is in seconds and recentlyReadTs in milliseconds. For example, a read at
            // 1,000,000 ms with longUnused 3600 expires once now exceeds 4,600,000 ms. Null or
            // non-positive values never expire.
            if (longUnusedSec != null && longUnusedSec > 0
                && nowTs > record.recentlyReadTs + longUnusedSec * 1000
            ) {
                val hasTemporary = DefaultSessionHolder.session().hasStorageKey(record.storageKey)
                // Assets whose storage key the session still holds are kept, even when they have
                // expired.
                if (!hasTemporary) {
                    FileUtils2.deleteFilePath(record.cachePath)
                    AssetDataManager.getAssetStorage().update(record.storageKey, "state", 0)
                }
            }
        }
    }

    fun cleanAssetCaches() {
        // Runs asynchronously on the IO executor and returns at once; both directories are swept
        // in sequence on that thread.
        ThreadUtils.ioExecutor().submit {
            val cachePath = AppCacheDirs.getCachePath()
            val cachePathExt = AppCacheDirs.getCachePathExt()
            deleteStaleFiles(cachePath)
            deleteStaleFiles(cachePathExt)
        }
    }

    fun readCachedSize(parentDir: File): Long {
        val file = File(parentDir, ".remas_size")
        // Returns -1 when the marker file is absent and 0 when its content is not a number.
        // scanCache treats both as "no cached size" because it checks for a value greater than 0.
        return if (file.exists()) {
            val content = FileContentUtils.readFileToString(file)
            content.toLongOrNull() ?: 0L
        } else {
            -1L
        }
    }

    fun writeCachedSize(parentDir: File, size: Long) {
        val file = File(parentDir, ".remas_size")
        FileContentUtils.writeStringToFile(file, size.toString())
    }

    private fun getStorageLimit(): Int {
        if (storageLimitMb == null) {
            ConfigUtil.getConfig("remas_cache_storage_limit_mb", "1024")?.let {
                // If getConfig returns null, the field stays null, and the minOf below falls back
                // to 1024.
                storageLimitMb = it.toIntOrNull() ?: 1024
            }
            val systemFreeSpace = StorageUtils.getAvailableSpaceMb(true)
            //限制缓存大小，最多占用剩余空间一半
            if (systemFreeSpace > 0) {
                // Caps the budget at half the free space. For example, a 1024 MB config with 1500
                // MB free gives min(1024, 750) = 750. The result is cached, so later changes in
                // free space are ignored.
                storageLimitMb = minOf(storageLimitMb ?: 1024, systemFreeSpace/2)
            }
        }
        return storageLimitMb ?: 1024
    }

    private var storageLimitMb: Int? = null

    // 判断缓存回收是否降级
    private fun isSqlSortRecycleDowngraded(): Boolean {
        // 远程配置
        if (downgradeCacheRecycle == null) {
            val disableSqlSortRemote = ConfigUtil.getConfig("remas_cache_recycle_degrade", "true") ?: "true"
            // The default here is "true", so when the config is absent, startCleanIfDue skips
            // cleaning entirely.
            downgradeCacheRecycle = disableSqlSortRemote == "true"
        }
        return downgradeCacheRecycle == null || downgradeCacheRecycle == true
    }

    /**
     * 获取缓存忽略场景
     */
    private fun getCacheRecycleIgnoreScenes(): List<String>? {
        if (cacheRecycleIgnoreScenes == null) {
            val ignoreScenesStr = ConfigUtil.getConfig("remas_cache_recycle_ignore_scenes", "")
            if (!ignoreScenesStr.isNullOrEmpty()) {
                // Entries are split on commas without trimming, so " a" does not match a scene
                // named "a".
                cacheRecycleIgnoreScenes = ignoreScenesStr.split(",")
            }
        }
        return cacheRecycleIgnoreScenes
    }

    // 排除忽略场景
    private fun filterScenes(records: List<AssetRecord>): List<AssetRecord> {
        val ignoreSet = getCacheRecycleIgnoreScenes()
        if (ignoreSet.isNullOrEmpty()) {
            return records
        }

        // Records are compared by originScene; a record whose scene is in the list is never
        // offered for deletion.
        return records.filter { record ->
            !ignoreSet.contains(record.originScene)
        }
    }

    /**
     * 采用旧逻辑，淘汰旧的缓存文件，文件夹
     */
    @WorkerThread
    private fun recycleToLimit(remasPath: String) {
        // Timestamp for the "tc" field, which reports how long the scan took.
        val t = System.currentTimeMillis()
        val result = scanCache(remasPath)
        val cacheCount = result.first
        val cacheSize = SizeUtils.byteToMemorySize(result.second, 1048576).toInt()
        MPLogger.event(
            "remas_cache_scan", "fensili", mapOf(
                "tc" to "${System.currentTimeMillis() - t}",
                "cache_count" to "$cacheCount",
                "cache_size" to "$cacheSize",
                "mode" to "none",
                "free_storage" to "${StorageUtils.getFreeStorage()}",
                "total_storage" to "${StorageUtils.getTotalStorage()}",
            )
        )

        // Both sides are in megabytes: cacheSize comes from the byte total converted with a
        // 1048576 divisor, and getStorageLimit returns MB.
        if (cacheSize > getStorageLimit()) {
            val recycleStart = System.currentTimeMillis()
            var recycledCount: Int
            var recycledSize: Int
            // Each round re-lists the files, deletes the oldest half of the unprotected ones, and
            // rescans. The loop ends when the rescanned size drops to or below the limit, or when a
            // round frees nothing.
            var previousBytes = result.second
            do {
                // 按修改时间从旧到新排列的文件列表
                val files: List<File> = FileUtils2.listFilesInDir(remasPath, false) { f1, f2 ->
                    f1.lastModified().compareTo(f2.lastModified())
                }
                // 删除最旧的 50% 文件
                deleteUnusedFiles(files = files)
                // 再次扫描当前缓存，超出上限则继续清理
                val recycled = scanCache(remasPath)
                val progressed = recycled.second < previousBytes
                previousBytes = recycled.second
                recycledCount = recycled.first
                recycledSize = SizeUtils.byteToMemorySize(recycled.second, 1048576).toInt()
            } while (recycledSize > getStorageLimit() && progressed)
            MPLogger.event(
                "remas_cache_recycled", "fensili", mapOf(
                    "tc" to "${System.currentTimeMillis() - recycleStart}",
                    "cache_count" to "$recycledCount",
                    "cache_size" to "$recycledSize"
                )
            )
        }
    }

    private fun deleteUnusedFiles(
        unusedRatio: Float = 0.5f,
        files: List<File>
    ) {
        val unUsedFilesSize = files.size
        val calculatedTarget = (unUsedFilesSize * unusedRatio).toInt()
        // Rounds down but never below one. For example, 7 files give 3 and 1 file gives 0, which
        // is raised to 1. For an empty list, getOrNull returns null and nothing is deleted.
        val unUsedFilesOldListLimit = if (calculatedTarget > 0) calculatedTarget else 1
        val iterator = 0 until unUsedFilesOldListLimit
        for (i in iterator) {
            val file = files.getOrNull(i) ?: continue
            val session = DefaultSessionHolder.session()
            // A file is protected when its base name, without extension, matches a storage key the
            // session holds.
            if (!session.hasStorageKey(FileUtils2.getFileNameNoExtension(file))) {
                FileUtils2.deleteFile(file)
            }
        }
    }

    private fun deleteStaleFiles(cachePath: String) {
        val files = FileUtils2.listFiles(cachePath)
        if (files.isEmpty()) {
            return
        }
        val currentTime = System.currentTimeMillis()
        // 86,400,000 ms, which fits in Int, and the subtraction below is done in Long.
        val threshold24Hours = 24 * 60 * 60 * 1000 // 24 小时对应的毫秒数

        val filesToDelete = ArrayList<File>()
        for (file in files) {
            val lastModified = file.lastModified()
            // A lastModified of 0 means the time is unknown, so such files are never treated as
            // stale.
            if (lastModified > 0 && (currentTime - lastModified) > threshold24Hours) {
                filesToDelete.add(file)
            }
        }

        filesToDelete.forEach { file ->
            FileUtils2.deleteFile(file)
        }
    }


    fun setCacheScene(enable: Int) {
        // Passes the flag and status 403 straight through to the asset storage.
        AssetDataManager.getAssetStorage().updateStatus(enable, 403);
    }

    fun startCleanIfDue(remasDir: String) {
        // The order matters: the degrade switch first, then the lazy load of the persisted
        // timestamp, then the interval and busy checks, so a disabled cleaner never touches
        // KvStorage.
        if (isSqlSortRecycleDowngraded()) {
            return
        }
        if (lastCleanTs < 0) {
            lastCleanTs = KvStorage.getInstance().getLong("remas_cache_last_clean_ts", 0L)
        }

        val now = System.currentTimeMillis()
        // With no stored timestamp it defaults to 0, so the first call on a fresh install is
        // always due.
        if (now - lastCleanTs < cleanIntervalMs) {
            return
        }
        if (cleaning) {
            return
        }
        cleaning = true
        ThreadUtils.backgroundExecutor().submit {
            runCatching {
                // This flag chooses between the two strategies. The outer degrade switch above
                // decides whether any cleaning runs at all.
                val isDegraded = ConfigUtil.getConfig("remas_cache_sql_sort_degrade", "false") == "true"
                if (isDegraded) {
                    recycleToLimit(remasDir)
                } else {
                    processBySqlSort()
                }
            }.onFailure {
                val writer = StringWriter()
                val pw = PrintWriter(writer)
                it.printStackTrace(pw)
                pw.flush()
                val trace = writer.toString()
                val event = mutableMapOf("errorTrace" to trace)
                event["msg"] = it.message ?: ""
                event["result"] = "-1"
                event["note"] = "remas_cacheclean_exception"
                MPLogger.event("exception", "exception", event)
                pw.close()
            }
            // These run after runCatching, so a failed pass also resets the busy flag and restarts
            // the six-hour wait. The timestamp is persisted so the interval holds across restarts.
            cleaning = false
            lastCleanTs = System.currentTimeMillis()
            KvStorage.getInstance().putLong("remas_cache_last_clean_ts", lastCleanTs, false)
        }
    }

    private fun scanCache(remasPath: String): Pair<Int, Long> {
        var cacheCount = 0
        // 总大小
        var totalSize = 0L
        val files = FileUtils2.listFilesByPath(remasPath, false)
        if (files != null) {
            // 遍历缓存目录下的各项
            for (file in files) {
                // A directory with one file child counts as one asset of that file's length. A
                // directory with several children, or a non-file child, is measured through the
                // .remas_size marker.
                if (file.isDirectory) {
                    val children = FileUtils2.listFilesOfDir(file, false)
                    // Directories with no children are neither counted nor deleted.
                    if (children.size == 0) {
                        continue
                    }
                    if (children.size != 1 || (children.firstOrNull()?.isFile != true)) {
                        val cachedSize = readCachedSize(file)
                        if (cachedSize > 0) {
                            totalSize += cachedSize
                        } else {
                            val folderSize = FileUtils2.getDirSize(file)
                            // A directory that lists children but totals zero bytes is deleted and
                            // left out of the count.
                            if (folderSize == 0L) {
                                FileUtils2.deleteFile(file) // 只在文件夹为空时删除
                                continue
                            }
                            totalSize += folderSize
                            // Caches the measured size so later scans can skip walking this
                            // directory.
                            writeCachedSize(file, folderSize)
                        }
                    } else {
                        totalSize += children.last().length()
                    }
                } else {
                    totalSize += file.length()
                }
                cacheCount++
            }
        }

        return cacheCount to totalSize
    }

    fun processBySqlSort() {
        val startTime = System.currentTimeMillis()

        // 0.1. 更新超长时间未使用 asset
        removeLongUnused()
        // 0.2. 细粒度清理 场景 AssetData
        clearSceneAssets()

        // Sizes come from database sums rather than a disk walk. If the main table sum is zero or
        // negative, it falls back to measuring the whole root directory and tracks that fallback.
        val getCacheSizeBytes: () -> Long = {
            val mainTableSize = AssetDataManager.getAssetStorage().sumSize()
            val dependenceSize = AssetDataManager.getDependenceDao().sumSize(null)
            logDebug("remas", "startRecyclingBySqlSort: mainTableSize = ${mainTableSize}, dependenceSize = $dependenceSize")
            if (mainTableSize <= 0L) {
                val totalSize = FileUtils2.getDirSizeByPath(AppCacheDirs.getRootPath())
                trackEventVarargs(
                    "remas_db_sum_failed", mapOf(
                        "total_size" to totalSize,
                    )
                )
                totalSize
            } else {
                mainTableSize + dependenceSize
            }
        }

        val recordsByDate: List<AssetRecord> =
            AssetDataManager.getAssetStorage().queryOrderBy("read_ts", true)

        // 应用场景过滤
        val filteredRecords = filterScenes(recordsByDate)
        val filteredCount = filteredRecords.size

        // 初始扫描获取缓存大小
        val initialSize: Long = getCacheSizeBytes()
        var currentSize: Long = initialSize
        val totalCount = recordsByDate.size

        var startIndex = 0
        val batchPercent = 0.5f // 每批次（50%）
        // Each batch takes half of the remaining filtered records, at least one. For example, with
        // 10 records the batches cover indices 0–4, 5–6, 7, 8 and 9, and the loop can stop earlier
        // once the size fits.
        var cleanCount = (filteredCount * batchPercent).toInt().coerceAtLeast(1) // 至少1条
        val remasStorageSize = getStorageLimit().toLong() * 1024L * 1024L

        // It also stops once every filtered record has been visited, even if the cache is still
        // over budget.
        while (currentSize > remasStorageSize && startIndex < filteredCount) {

            // 计算本轮结束索引，确保不超出过滤后记录的总数
            val endIndex = (startIndex + cleanCount).coerceAtMost(filteredCount)

            for (i in startIndex until endIndex) {
                // 使用过滤后的列表，避免忽略场景被误删
                filteredRecords.getOrNull(i)
                    ?.let {
                        val storageKey = it.storageKey
                        val isExist = DefaultSessionHolder.session().hasStorageKey(storageKey)
                        if (!isExist) {
                            // Deletes the record's cachePath and marks the row not downloaded, so
                            // the next getCacheSizeBytes call no longer counts it.
                            FileUtils2.deleteFilePath(it.cachePath)
                            AssetDataManager.getAssetStorage().update(storageKey, "state", 0)
                        }
                    }
            }

            // 重新扫描缓存以获取最新大小
            currentSize = getCacheSizeBytes()

            // 计算未清理记录数（基于过滤后的记录）
            val remainingCount = filteredCount - endIndex
            // 重新计算批量大小（至少1条）
            cleanCount = (remainingCount * batchPercent).toInt().coerceAtLeast(1)

            // 更新全局偏移量
            startIndex = endIndex
        }

        // 计算发送埋点参数，清理后的记录数为总记录数减去已处理的记录数
        // 将字节转换为MB并保存到totalCachedSize
        val resultCode: Int?
        val cacheCount: Int?
        val totalCachedSize: Int?
        if (startIndex > 0) {
            // startIndex greater than 0 means at least one batch ran, which the report marks as
            // code 1.
            totalCachedSize = SizeUtils.byteToMemorySize(currentSize, 1048576).toInt()
            // Subtracts the visited filtered records from the unfiltered total, whether or not
            // each visit actually deleted anything.
            cacheCount = totalCount - startIndex;
            resultCode = 1
        } else {
            cacheCount = null
            totalCachedSize = null
            resultCode = null
        }

        // 调用上报方法
        reportCleanResult(
            startTime, totalCount,
            SizeUtils.byteToMemorySize(initialSize, 1048576).toInt(),
            resultCode == 1,
            cacheCount, totalCachedSize
        )
    }

    /**
     * 上报清理结果
     */
    private fun reportCleanResult(
        startTime: Long,
        initialCount: Int,
        initialSize: Int,
        isCleaned: Boolean,
        cacheCount: Int? = null,
        totalCachedSize: Int? = null,
    ) {
        // 发送完成事件
        val finalParams = mutableMapOf<String, String>().apply {
            // 文件数量 和 缓存大小（单位MB）
            put("cache_count", "$initialCount")
            // These are the values from before cleaning: the unfiltered record count and the
            // initial size in MB.
            put("cache_size", "$initialSize")

            // 外部空间情况
            put("free_storage", "${StorageUtils.getFreeStorage()}")
            put("total_storage", "${StorageUtils.getTotalStorage()}")
            // Shares the event name "remas_cache_scan" with recycleToLimit; the mode field, "sql"
            // here and "none" there, tells them apart.
            put("mode", "sql")
            //各类型缓存情况
            AssetDataManager.getAssetStorage().getTypeStats().forEach {
                // One pair of keys per type from getTypeStats: the first value is bytes converted
                // to MB, the second is a count.
                put("cache_size_${it.key}", "${SizeUtils.byteToMemorySize(it.value.first, 1048576).toInt()}")
                put("cache_count_${it.key}", "${it.value.second.toInt()}")
            }
            var webDiskCachePath = OkHttpManager.getCachePath()
            if (webDiskCachePath.isNotEmpty()) {
                // The web disk cache is measured and reported with two-decimal precision only when
                // OkHttpManager reports a non-empty path.
                var webDiskSize = SizeUtils.byteToMemorySizeStrPrecisionTwo(FileUtils2.getDirSizeByPath(webDiskCachePath), 1024 * 1024);
                put("cache_ok_web", webDiskSize)
            }

            put("tc", "${System.currentTimeMillis() - startTime}")

            // 添加清理结果表示
            if (isCleaned) {
                put("code", "1")
            } else {
                put("code", "0")
            }

            // 清理后的缓存文件数量（总文件数 - 清理后的文件数）
            cacheCount?.let {
                put("cache_count_done", "$it")
            }

            // 清理后的缓存大小（MB）
            totalCachedSize?.let {
                put("cache_size_done", "$it")
            }
        }

        MPLogger.event("remas_cache_scan", "fensili", finalParams)
    }

    companion object {
        /**
         * The synchronized lazy delegate creates a single shared instance on first access. The
         * constructor is still public, and any other instance keeps its own busy flag, timestamp
         * and cached config.
         */
        private val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            CacheCleaner()
        }

        fun getCleanerInstance(): CacheCleaner {
            return instance
        }

    }

}
