/*
 * Keeps downloaded files on disk and tracks each one as an Asset row through AssetDao, so the
 * database and the files stay in step. All work runs on one IO scope limited to a parallelism of
 * one, so row updates and file deletions never run in parallel. set creates or resets a row with
 * state 0, streams the file, then marks the row state 1 with its eTag and unused-time settings.
 * removeExpired evicts forbidden rows, then expired rows, then batches in access order until the
 * cache fits its limit, and sync gives unrecorded files state-403 rows for that pass to delete.
 */
package com.jaltenia.remas.cache.disk

import com.jaltenia.remas.ResourceOptions
import com.jaltenia.remas.cache.Cache
import com.jaltenia.remas.cache.CacheForceCleanWatcher
import com.jaltenia.remas.cache.disk.db.AssetExtra
import com.jaltenia.remas.cache.disk.db.Asset
import com.jaltenia.remas.cache.disk.db.AssetDao
import com.jaltenia.remas.cache.disk.db.CacheGroup
import com.jaltenia.remas.cache.disk.db.AssetTable
import com.jaltenia.remas.meta.DownloadResult
import com.jaltenia.remas.meta.Request2
import com.jaltenia.remas.task.TaskListener
import com.jaltenia.remas.task.file.FileTask
import device.DiskSpace
import device.DiskSpaces
import errors.wrap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import okio.FileSystem
import okio.Path
import okio.Path.Companion.toPath
import platform.currentTimeMillis
import platform.log
import storage.CacheStatistics
import storage.FileUtils
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.math.min

internal class DiskCache(private val options: ResourceOptions) : Cache {

    private val assetDao by lazy { AssetDao }
    /**
     * limitedParallelism(1) means launched blocks never run in parallel, which the
     * read-then-update sequences on the same key rely on.
     */
    private val fileScope by lazy { CoroutineScope(Dispatchers.IO.limitedParallelism(1)) }

    /**
     * Suspends until the launched job finishes and returns the DownloadResult built in the notify
     * callback, or null if transfer returned without calling notify.
     */
    override suspend fun set(request: Request2, fileStream: FileTask): DownloadResult? {
        return suspendCancellableCoroutine { cont ->
            val job = fileScope.launch {
                var response: DownloadResult? = null
                try {
                    val now = currentTimeMillis()
                    // A reused key keeps its row, with the new url, hash and size, but is reset
                    // to state 0 and loses its old file before the new transfer writes one.
                    var asset = assetDao.queryAsset(request.key)
                    if (asset == null) {
                        asset = Asset(
                            name = request.name,
                            key = request.key,
                            url = request.url,
                            hash = request.hash,
                            size = fileStream.size,
                            mime = request.mimeType,
                            path = fileStream.path,
                            accessTime = now,
                            createTime = now,
                            scene = request.scene,
                            state = 0
                        )
                        assetDao.insertAsset(asset)
                    } else {
                        asset = asset.copy(url = request.url, hash = request.hash, size = fileStream.size)
                        // updateAsset leaves url, hash and size alone, so the row is written anew.
                        assetDao.deleteAsset(request.key)
                        assetDao.insertAsset(asset.copy(state = 0))
                        FileUtils.delete(asset.path)
                    }

                    // transfer polls cont.isCancelled, so cancelling the caller can stop the copy;
                    // notify merges the eTag and unused-time entries into extra, moves the row to
                    // state 1 and closes the stream.
                    fileStream.transfer(
                        isCancelledProvider = { cont.isCancelled },
                        notify = {
                            var extra = asset.extra
                            val eTag = fileStream.eTag
                            if (!eTag.isNullOrEmpty()) {
                                extra = AssetExtra.write(
                                    extra ?: "",
                                    keyValue = mapOf("eTag" to eTag)
                                )
                            }
                            val unusedSeconds = request.unusedSeconds ?: 0L
                            if (unusedSeconds > 0) {
                                extra = AssetExtra.write(
                                    extra ?: "",
                                    keyValue = mapOf("longUnused" to unusedSeconds.toString())
                                )
                            }
                            assetDao.updateAsset(
                                asset.copy(
                                    path = fileStream.path,
                                    state = 1,
                                    extra = extra ?: ""
                                )
                            )

                            response = DownloadResult(request).apply {
                                path = fileStream.path
                                size = asset.size ?: 0
                                isFinished = false

                                this.eTag = eTag
                                if (request.returnCreateTime) {
                                    createdAt = asset.createTime
                                }
                                // disk 不读取文件内容
                                if (request.requireFileData && request.cacheType == 0) {
                                    log(
                                        0,
                                        "Remas",
                                        "cacheType RESOURCE_CACHE_DISK not support requireFileData, use RESOURCE_CACHE_MIX !!!"
                                    )
                                }
                            }
                            fileStream.close()
                        }
                    )
                } catch (e: Throwable) {
                    // Any failure drops the row so a half-written entry is not served, and the
                    // caller receives the error wrapped with code -16.
                    assetDao.deleteAsset(request.key)
                    cont.resumeWithException(e.wrap(-16, "set cache error"))
                    return@launch
                }
                cont.resume(response)
            }
            // Cancelling the caller cancels the job as well.
            cont.invokeOnCancellation { job.cancel() }
        }
    }

    /**
     * Only refreshes accessTime, without waiting; that time drives the eviction order and the
     * longUnused expiry in removeExpired.
     */
    internal fun contains(asset: Asset) {
        fileScope.launch {
            val newAsset = asset.copy(accessTime = currentTimeMillis())
            assetDao.updateAssetLastAccessTime(newAsset)
        }
    }

    /**
     * Any exception from the scene update is reported to the listener as false rather than thrown.
     */
    internal fun expiredByScene(request: Request2, listener: TaskListener?) {
        fileScope.launch {
            val success = try {
                assetDao.updateAssetExpireByScene(request.scene)
                true
            } catch (e: Throwable) {
                false
            }
            listener?.onResult(success)
        }
    }

    /**
     * A key with no row counts as success. The row is moved to state 2 before the file is deleted,
     * so if a later step throws it stays marked 2 and the listener gets false.
     */
    internal fun remove(request: Request2, listener: TaskListener?) {
        fileScope.launch {
            try {
                val asset = assetDao.queryAsset(request.key)
                if (asset == null) {
                    listener?.onResult(true)
                    return@launch
                }

                // state 2: removed
                assetDao.updateAssetState(asset.copy(state = 2))

                FileUtils.delete(asset.path)
                assetDao.deleteAsset(request.key)
                listener?.onResult(true)
            } catch (e: Throwable) {
                listener?.onResult(false)
            }
        }
    }

    /**
     * Suspends until one cleanup pass has run; errors from the pass are rethrown to the caller.
     */
    internal suspend fun removeExpired() {
        suspendCancellableCoroutine<Unit> { cont ->
            val job = fileScope.launch {
                try {
                    val now = currentTimeMillis()
                    // A negative size from the database is read as unknown, and the cache
                    // directory is measured on disk instead.
                    fun getCacheSize(): Long {
                        val size = totalSize
                        return if (size < 0) FileUtils.sizeOf(options.cacheDir) else size
                    }
                    val assetList: List<Asset>? = assetDao.queryAssetOrderBy(AssetTable.orderByAccess, true)
                    if (null != assetList) {
                        val groupMap = mutableMapOf<String, CacheGroup>()
                        // Rows with state 403 are evicted first and expired rows next, both at
                        // once and without regard to the size limit; if either filter throws it
                        // returns null, which leaves total at 0 and skips the size loop.
                        val filteredList = filterExpired(now, removeForbidden(assetList, groupMap), groupMap)

                        val extraDirSize = FileUtils.sizeOf(options.extraDir)

                        // 获取可用空间
                        val diskSpace = DiskSpaces.get()
                        // 过滤掉需要忽略的文件
                        val legalList = filterIgnored(filteredList)

                        val total = legalList?.size ?: 0
                        var currentIndex = 0
                        // extraDirSize is measured once and added to every check, so those files
                        // count toward the limit but are never deleted here.
                        val initialSize: Long = getCacheSize() + extraDirSize
                        // Batches halve as they go: with total 10 the passes evict 5, 2, 1, 1, 1
                        // items, re-measuring after each and stopping as soon as the size is at or
                        // below maxSize.
                        var evictSize = (total * 0.5f).toInt().coerceAtLeast(1)

                        val maxSize = maxCacheSize(diskSpace)
                        var currentSize: Long = initialSize
                        while (currentSize > maxSize && currentIndex < total) {
                            val nextIndex = min(evictSize + currentIndex, total)
                            for (i in currentIndex until nextIndex) {
                                // getOrNull guards the index, and currentIndex moves on even when
                                // evict fails.
                                legalList?.getOrNull(i)?.let { evict(it, groupMap) }
                                currentIndex++
                            }
                            currentSize = getCacheSize() + extraDirSize
                            val restSize = total - nextIndex
                            evictSize = (restSize * 0.5f).toInt().coerceAtLeast(1)
                        }

                        // 清理统计
                        val usableSpaceMb = diskSpace.usableBytes
                        val totalSpaceMb = diskSpace.totalBytes
                        val statisticsGroup = assetDao.statisticGroupByScene()
                        // The pass counts as a success whenever the measured size changed from its
                        // initial value.
                        val success = initialSize != currentSize
                        val evictCount = currentIndex
                        val cost = currentTimeMillis() - now
                        CacheStatistics.reportExpired(
                            totalCount = total,
                            totalSize = initialSize,
                            usableSpace = usableSpaceMb,
                            totalSpace = totalSpaceMb,
                            statisticsGroup = statisticsGroup,
                            cost = cost,
                            evictSuccess = success,
                            evictCount = evictCount.toLong(),
                            evictAfterSize = currentSize,
                            garbageSize = extraDirSize,
                            evictMap = groupMap
                        )
                    }
                } catch (e: Throwable) {
                    cont.resumeWithException(e)
                    return@launch
                }
                cont.resume(Unit)
            }
            cont.invokeOnCancellation { job.cancel() }
        }
    }

    internal suspend fun sync() {
        suspendCancellableCoroutine<Unit> { cont ->
            val job = fileScope.launch {
                try {
                    val now = currentTimeMillis()
                    // Only the cache directory and one level of subdirectories are scanned; every
                    // file seen is counted, whether or not it already had a row.
                    val paths = FileSystem.SYSTEM.listOrNull(options.cacheDir.toPath())
                    val rows = assetDao.count()
                    var count = 0
                    paths?.forEach { path ->
                        if (FileUtils.isDirectory(path)) {
                            val indexPaths = FileSystem.SYSTEM.listOrNull(path)
                            indexPaths?.forEach { indexPath -> indexFile(indexPath) }
                            count += indexPaths?.size ?: 0
                        } else {
                            indexFile(path)
                            count++
                        }
                    }

                    val cost = currentTimeMillis() - now
                    CacheStatistics.reportSync(count, rows, cost)
                } catch (e: Throwable) {
                    cont.resumeWithException(e)
                    return@launch
                }
                cont.resume(Unit)
            }
            cont.invokeOnCancellation { job.cancel() }
        }
    }

    /**
     * State 2 is set first, and the freed bytes are tallied per parent directory name before the
     * file is deleted. Errors are swallowed so one failed asset does not stop the rest of a batch.
     */
    private fun evict(asset: Asset, groupMap: MutableMap<String, CacheGroup>) {
        try {
            // state 2: removed
            assetDao.updateAssetState(asset, 2)

            asset.path?.toPath()?.parent?.let { parent ->
                if (FileUtils.isDirectory(parent)) {
                    val key = parent.name
                    val group = groupMap[key]
                    if (group != null) {
                        group.size += FileUtils.sizeOf(asset.path)
                        group.count += 1
                    } else {
                        groupMap[key] = CacheGroup(FileUtils.sizeOf(asset.path), 1)
                    }
                }
            }

            FileUtils.delete(asset.path)
            assetDao.deleteAsset(asset.key)
        } catch (e: Throwable) {
            // 删除失败
        }
    }

    /**
     * Only assets whose scene is in expiredScenes and that carry a longUnused value can expire. A
     * missing accessTime counts as 0 and an unparsable value as 0 seconds, so such an asset
     * expires as soon as now passes accessTime.
     */
    private fun filterExpired(
        now: Long, list: List<Asset>?, groupMap: MutableMap<String, CacheGroup>
    ): List<Asset>? {
        if (options.neverExpire) return list
        return try {
            val eviced = mutableListOf<Asset>()
            list?.forEach { asset ->
                if (asset.scene in options.expiredScenes) {
                    val longUnused = asset.extra?.run { AssetExtra.read(this, "longUnused") }
                    if (!longUnused.isNullOrEmpty()) {
                        val accessTime = asset.accessTime ?: 0
                        val unusedTime = longUnused.toLongOrNull() ?: 0
                        if (now > accessTime + unusedTime * 1000) {
                            evict(asset, groupMap)
                            eviced.add(asset)
                        }
                    }
                }
            }

            val filteredList = list?.toMutableList()
            // Expired assets are removed from a copy, so the caller's list is left unchanged.
            eviced.forEach { filteredList?.remove(it) }
            filteredList
        } catch (e: Throwable) {
            null
        }
    }

    private fun removeForbidden(list: List<Asset>?, groupMap: MutableMap<String, CacheGroup>): List<Asset>? {
        return try {
            // State 403 is the marker indexFile gives to files found on disk without a row.
            val eviced = list?.filter { it.state == 403 } ?: emptyList()
            eviced.forEach { evict(it, groupMap) }
            val filteredList = list?.toMutableList()
            eviced.forEach { filteredList?.remove(it) }
            filteredList
        } catch (e: Throwable) {
            null
        }
    }

    private fun filterIgnored(list: List<Asset>?): List<Asset>? {
        // An asset with no scene is never ignored; with no ignored scenes configured the list
        // passes through unchanged.
        if (options.ignoredScenes.isEmpty()) return list
        return list?.filter { it.scene.isNullOrEmpty() || it.scene !in options.ignoredScenes }
    }

    private fun maxCacheSize(diskSpace: DiskSpace): Long {
        // With maxSizeMb 500 this is 524,288,000 bytes.
        val cacheSize = options.maxSizeMb * 1024 * 1024
        val usableSize = diskSpace.usableBytes
        return if (usableSize > 0) {
            // 最大缓存空间不能超过实际空间的一半
            min(cacheSize, usableSize * 1024 * 1024 / 2)
        } else {
            cacheSize
        }
    }

    /**
     * Read from the database on every access; removeExpired measures the directory instead when
     * this is negative.
     */
    override val totalSize: Long get() = assetDao.size()

    /**
     * The file name serves as both name and key. Files that already have a row are left untouched,
     * and new rows take their times from the last-modified metadata, or 0 when it is missing,
     * under scene "9".
     */
    private fun indexFile(path: Path) {
        val name = path.name
        if (name == CacheForceCleanWatcher.ignoredName) return
        val asset = assetDao.queryAsset(name)
        if (asset == null) {
            val metadata = FileUtils.metadata(path)
            val hash = FileUtils.hash(path)
            // files on disk without a record are indexed with state 403 so they get evicted later
            assetDao.insertAsset(
                Asset(
                    name = name,
                    key = name,
                    url = "",
                    hash = hash,
                    size = metadata?.size ?: 0,
                    mime = "",
                    path = FileUtils.segmentsToString(path.segments),
                    accessTime = metadata?.lastModifiedAtMillis ?: 0,
                    createTime = metadata?.lastModifiedAtMillis ?: 0,
                    scene = "9",
                    state = 403
                )
            )
        }
    }

}
