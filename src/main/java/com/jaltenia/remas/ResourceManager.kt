/*
 * Entry of the v2 resource cache: downloads a request (from the disk cache when the policy allows
 * and the file is there, else over HTTP into the cache), removes requests or scenes, and at start
 * lays the wipe mark, runs the daily sync and a clean pass. downloadSync/batchDownloadSync reach
 * the default manager that init sets.
 */
package com.jaltenia.remas

import com.jaltenia.remas.cache.CacheFactory
import com.jaltenia.remas.cache.CacheFactoryProvider
import com.jaltenia.remas.cache.CacheForceCleanWatcher
import com.jaltenia.remas.cache.disk.db.AssetDao
import com.jaltenia.remas.meta.CachePolicy
import com.jaltenia.remas.meta.DownloadResult
import com.jaltenia.remas.meta.Request2
import com.jaltenia.remas.task.BatchCleanTask
import com.jaltenia.remas.task.BatchTaskListener
import com.jaltenia.remas.task.CleanTask
import com.jaltenia.remas.task.SingleTask
import com.jaltenia.remas.task.TaskListener
import com.jaltenia.remas.task.file.FileTask
import config.RemoteConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.io.File

class ResourceManager(val options: ResourceOptions) {
    internal val cacheFactory: CacheFactory by lazy(CacheFactoryProvider(options))
    internal val cleaner by lazy(CleanerInitializer(this))
    internal val syncer by lazy(SyncerInitializer(this))
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Lays the wipe mark, then runs the daily sync and after it a clean pass of the disk cache,
     * which evicts the files the sync found without a row.
     */
    fun start(): Job = scope.launch {
        CacheForceCleanWatcher(options.cacheDir).watch()
        syncer.syncIfDue(cacheFactory.getDiskCache(), this)?.join()
        clean().join()
    }

    fun clean(): Job = CleanTask(cacheFactory.getDiskCache(), cleaner.cleanFinishCallback).execute(scope)

    fun remove(requests: List<Request2>, listener: BatchTaskListener?): Job =
        BatchCleanTask(requests, cacheFactory.getDiskCache(), listener).execute(scope)

    fun expireScene(request: Request2, listener: TaskListener?) =
        cacheFactory.getDiskCache().expiredByScene(request, listener)

    suspend fun download(request: Request2): DownloadResult {
        if (request.cachePolicy == CachePolicy.LocalCacheIfExist) cached(request)?.let { return it }
        return SingleTask(request, this).execute()
    }

    private fun cached(request: Request2): DownloadResult? {
        val asset = AssetDao.queryAsset(request.key) ?: return null
        val path = asset.path ?: return null
        if (asset.state != 1 || !File(path).exists()) return null
        cacheFactory.getDiskCache().contains(asset)
        return DownloadResult(request).apply {
            this.path = path
            size = asset.size ?: 0
            isFinished = true
            if (request.returnCreateTime) createdAt = asset.createTime
        }
    }

    internal suspend fun writeCache(request: Request2, file: FileTask): DownloadResult? =
        cacheFactory.getCache(request.cacheType)?.set(request, file)

    /** Whether eTags are left out for this URL (remote switch). */
    internal fun eTag(url: String): Boolean =
        RemoteConfig.getString("remas_etag_downgrade", "false") == "true"

    companion object {
        lateinit var default: ResourceManager
            private set

        fun init(options: ResourceOptions): ResourceManager = ResourceManager(options).also { default = it }
    }
}
