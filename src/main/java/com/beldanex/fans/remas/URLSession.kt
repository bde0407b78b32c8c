/*
 * Builds a shared download session around an OkHttpClient and a cache, and hands out download
 * tasks that are reused by file key. A caller asks for a single file or a batch, and
 * createTaskInternal either reuses a tracked task or builds a new RemasTask with the file's
 * priority, expiry, filter, callback and speed limit. Blocking and suspend variants wrap the
 * callback-based tasks. They switch to Dispatchers.Main and resume a coroutine from the task's
 * onFinished or the batch's success or failure hooks. The cache is reached through cacheImpl
 * directly or through cacheStore, which wraps it, and the removal and clearing jobs run on
 * ThreadUtils.executor.
 */
package com.beldanex.fans.remas

import androidx.annotation.MainThread
import batch.DownloadBatch
import callback.BatchCallback
import callback.DownloadCallback
import callback.DownloadCallbackAdapter
import com.beldanex.fans.remas.cache.CacheCleaner
import com.beldanex.fans.remas.cache.CacheInit
import com.beldanex.fans.remas.cache.SessionDiskCache
import com.beldanex.fans.remas.internal.AppCacheDirs
import com.beldanex.fans.remas.internal.task.RemasTask
import com.beldanex.fans.remas.internal.task.URLSessionTask
import com.beldanex.fans.remas.preload.PreDownloadManager
import com.beldanex.fans.remas.util.ThreadUtils
import com.beldanex.fans.util.ConfigUtil
import com.beldanex.fans.util.logDebug
import interceptor.AssetsInterceptor
import interceptor.RemasInterceptor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import download.DownloadFile
import download.DownloadResult
import okhttp3.OkHttpClient
import java.util.LinkedList
import java.util.concurrent.TimeUnit
import store.ReadTrackingCache
import store.DownloadCache

/**
 * URL会话，管理下载任务与缓存
 * <p>
 * 基于 OKHttp，设置超时时间
 */
class URLSession {
    companion object {
        /**
         * Runs on the executor thread. A failure while clearing is swallowed, so the callback
         * always runs, but an exception thrown by the callback itself is not caught here.
         */
        private fun clearCacheAndNotify(
            callback: (() -> Unit)?,
            session: URLSession,
            mpLogScene: Int
        ) {
            try {
                session.cacheStore.store.clearAll()
                CacheCleaner.getCleanerInstance().setCacheScene(mpLogScene)
            } catch (ignore: Throwable) {
            }
            callback?.invoke()
        }

        /**
         * Each removal has its own try, so one failing request does not stop the rest. Errors from
         * the callback are swallowed too.
         */
        private fun removeRequestsAndNotify(
            requests: List<DownloadFile>,
            session: URLSession,
            callback: (() -> Unit)?
        ) {
            for (r in requests) {
                try {
                    session.cacheStore.remove(r)
                } catch (ignore: Throwable) {
                }
            }
            try {
                callback?.invoke()
            } catch (ignore: Throwable) {
            }
        }

    }

    val client: OkHttpClient
    /**
     * Both the cache and the default filter for tasks created with a null filter.
     */
    private val cacheImpl: DownloadCache<String, DownloadFile, DownloadResult>

    /**
     * Wraps cacheImpl. getCached, downloadSync and the download entry points go through this
     * wrapper rather than cacheImpl.
     */
    private val cacheStore: ReadTrackingCache

    /**
     * 执行中的任务
     */
    private val tasks: LinkedList<URLSessionTask<*>>

    init {
        val builder = OkHttpClient.Builder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
        // Any value other than exactly "true", including null, keeps AssetsInterceptor, which is
        // handed to the builder before RemasInterceptor.
        val remasAssetsDegrade = ConfigUtil.getString("remas_assets_interceptor_degrade", null)
        if (remasAssetsDegrade != "true") {
            builder.addInterceptor(AssetsInterceptor())
        }
        builder.addInterceptor(RemasInterceptor())
        client = builder.build()
        cacheImpl = SessionDiskCache.create()
        cacheStore = ReadTrackingCache(cacheImpl)
        tasks = LinkedList()
        logDebug("remas", "URLSession init")
        // Cache and directory setup runs once per session, after the client and cache fields are
        // assigned.
        CacheInit.init()
        AppCacheDirs.init()
    }

    fun getCached(file: DownloadFile): DownloadResult? {
        return cacheStore.get(file)
    }

    /**
     * This goes straight to cacheImpl, while getCached reads through the cacheStore wrapper.
     */
    fun removeCached(file: DownloadFile) {
        cacheImpl.remove(file)
    }

    fun hasStorageKey(storageKey: String): Boolean {
        return cacheImpl.contains(storageKey)
    }

    /**
     * The task is detached from the session before being dropped from the list, so a later
     * findTaskByKey with its key builds a fresh task.
     */
    fun cancelTask(task: URLSessionTask<*>) {
        task.cancel()
        task.setSession(null)
        tasks.remove(task)
    }

    /**
     * Duplicates are checked by equality, not by key, whereas findTaskByKey matches by getKey.
     */
    fun addTask(task: URLSessionTask<*>) {
        if (!tasks.contains(task)) {
            tasks.add(task)
        }
    }

    /**
     * Called by a task when its run has ended.
     */
    fun removeTask(task: URLSessionTask<*>) {
        tasks.remove(task)
    }

    /**
     * 在后台线程移除请求对应的缓存，完成后回调
     */
    fun removeRequestsAsync(
        requests: List<DownloadFile>,
        callback: (() -> Unit)?
    ) {
        val session = this
        // Work is queued on the shared executor, so the callback runs on that thread and not the
        // caller's.
        ThreadUtils.executor.submit {
            URLSession.removeRequestsAndNotify(
                requests,
                session,
                callback
            )
        }
    }

    /**
     * 清理指定的文件
     */
    fun deleteFile(file: DownloadFile): Boolean {
        return cacheImpl.delete(file, true)
    }

    /**
     * 删除缓存文件、缓存记录，删除成功时上报命中情况
     */
    fun deleteFileAndPreload(file: DownloadFile): Boolean {
        // A hit rate is reported with a null task only when the delete actually succeeded.
        val `is` = cacheImpl.delete(file, true)
        if (`is`) {
            PreDownloadManager.instance.reportFileHitRate(file, null)
        }
        return `is`
    }

    /**
     * 清理指定的文件,但保留记录
     */
    fun deleteFileKeepRecord(file: DownloadFile): Boolean {
        return cacheImpl.delete(file, false)
    }

    fun clearAllCache() {
        cacheImpl.clearAll()
    }

    fun trimCache() {
        cacheImpl.trim()
    }

    /**
     * 创建Batch任务
     *
     * @param requests 要下载的文件
     */
    @MainThread
    fun createBatchTask(
        requests: Collection<DownloadFile>,
        callback: BatchCallback? = null,
        mpLogScene: Int = 99,
        filter: DownloadCache<String, DownloadFile, DownloadResult>? = null
    ): DownloadBatch {
        ThreadUtils.trace("URLSession.download")
        // The batch receives a factory, and each of its files becomes a task with no per-file
        // callback, the same mpLogScene and the given filter. A null filter falls back to
        // cacheImpl.
        val downloadBatch =
            DownloadBatch({ createTaskInternal(it, null, mpLogScene, filter) })
        downloadBatch.addRequests(requests)
        downloadBatch.setCallback(callback)
        return downloadBatch
    }

    /**
     * 创建任务
     *
     * @param file     要下载的文件
     * @param callback 下载回调
     */
    @MainThread
    fun createTask(
        file: DownloadFile,
        callback: DownloadCallback? = null,
        mpLogScene: Int = 99
    ): RemasTask {
        return createTaskInternal(file, callback, mpLogScene, null)
    }

    @MainThread
    private fun createTaskInternal(
        file: DownloadFile,
        callback: DownloadCallback?,
        mpLogScene: Int,
        filter: DownloadCache<String, DownloadFile, DownloadResult>?
    ): RemasTask {
        ThreadUtils.trace("URLSession.download")
        // Tasks are shared by file key. A hit only adds a non-null callback beside the ones already
        // waiting and leaves the existing priority, expiry and filter untouched.
        var task = findTaskByKey<RemasTask>(
            file.getKey()
        )
        if (task != null) {
            if (callback != null) task.addCallback(callback)
        } else {
            // 未设置优先级时使用 mpLogScene
            if (file.getPriority() <= 0) {
                // Priority is set only for new tasks. For example, priority 0 with mpLogScene 4
                // becomes priority 4, which then enables the speed limit below.
                file.setPriority(mpLogScene)
            }

            // 优先级为 10 且未设置过期时间时，默认缓存 30 天
            if (file.expireSeconds == null) {
                if (file.priority == 10) {
                    // A priority 10 file with no expiry gets 30 days, which is 2,592,000 seconds.
                    // An expiry that is already set is never overwritten.
                    file.setExpireSeconds(TimeUnit.DAYS.toSeconds(30))
                }
            }
            task = RemasTask(file)
            task.setSession(this)
            task.setFilter(filter ?: cacheImpl)
            if (callback != null) task.setCallback(callback)
        }

        // 设置限速
        val speedLimitKb: Int
        // The limit is applied to reused tasks too. Only priority 4 reads the configured value,
        // and a missing config or any other priority gives -1.
        speedLimitKb = if (file.getPriority() == 4) {
            val integer = PreDownloadManager.instance.configSpeedLimitKb
            if (integer != null) {
                integer.toInt()
            } else {
                -1
            }
        } else {
            -1
        }
        task.setSpeedLimitKb(speedLimitKb)

        // 资源提前上报命中情况
        if (mpLogScene != 4) {
            PreDownloadManager.instance.reportFileHitRate(file, task)
        }
        return task
    }

    @MainThread
    fun download(
        file: DownloadFile,
        callback: DownloadCallback? = null,
        mpLogScene: Int = 99
    ): RemasTask {
        // Unlike createTask, which falls back to cacheImpl, this routes the task through the
        // cacheStore wrapper.
        return createTaskInternal(file, callback, mpLogScene, cacheStore)
    }

    private fun <T : URLSessionTask<*>> findTaskByKey(key: String): T? {
        for (task in tasks) {
            // The cast is unchecked. A task of another subtype with a matching key is returned as
            // T and would fail only when used.
            if (task.getKey() == key) return task as T
        }
        return null
    }

    /**
     * 在后台线程清空缓存并设置清理场景，完成后回调
     */
    fun executeAsync(mpLogScene: Int, callback: (() -> Unit)?) {
        val session = this
        ThreadUtils.executor.submit {
            clearCacheAndNotify(
                callback,
                session,
                mpLogScene
            )
        }
    }

    /**
     * 同步下载资源
     *
     * @param file 要下载的文件
     * @return 下载的文件，下载失败时会抛出异常
     */
    @Throws(RemasException::class, InterruptedException::class)
    fun downloadSync(
        file: DownloadFile,
        mpLogScene: Int
    ): DownloadResult {
        // A cache hit returns at once without a download. Otherwise the file is marked as sync,
        // and the calling thread blocks while downloadSuspend runs on Dispatchers.Main.
        val cached = cacheStore.get(file)
        if (cached != null) return cached
        file.isSync = true
        return runBlocking {
            downloadSuspend(file, mpLogScene)
        }
    }

    /**
     * 批量下载
     *
     * @param requests 要下载的文件
     */
    @MainThread
    fun downloadBatch(
        requests: Collection<DownloadFile>,
        callback: BatchCallback?, mpLogScene: Int
    ): DownloadBatch {
        return createBatchTask(requests, callback, mpLogScene, cacheStore)
    }

    // region Other names of the calls above, as callers spell them

    fun create(requests: Collection<DownloadFile>, callback: BatchCallback?): DownloadBatch =
        createBatchTask(requests, callback)

    fun newTask(file: DownloadFile, callback: DownloadCallback?, mpLogScene: Int = 99): RemasTask =
        createTask(file, callback, mpLogScene)

    fun createFileTask(file: DownloadFile, priority: Int = 99): RemasTask = createTask(file, null, priority)

    fun newDownload(file: DownloadFile, callback: DownloadCallback?, mpLogScene: Int = 99): RemasTask =
        download(file, callback, mpLogScene)

    fun newDownloadTask(file: DownloadFile, callback: DownloadCallback?, mpLogScene: Int = 99): RemasTask =
        download(file, callback, mpLogScene)

    fun createDownload(file: DownloadFile, callback: DownloadCallback?, mpLogScene: Int = 99): RemasTask =
        download(file, callback, mpLogScene)

    fun createDownloadTask(file: DownloadFile, callback: DownloadCallback?, mpLogScene: Int = 99): RemasTask =
        download(file, callback, mpLogScene)

    fun downloadTask(file: DownloadFile, callback: DownloadCallback?, mpLogScene: Int = 99): RemasTask =
        download(file, callback, mpLogScene)

    /**
     * Whether the file is in the cache and still on disk.
     */
    fun isCached(file: DownloadFile): Boolean = cacheImpl.get(file) != null

    fun isAvailable(file: DownloadFile): Boolean = isCached(file)

    fun checkUxrFile(file: DownloadFile): Boolean = isCached(file)

    fun deleteUxrFile(file: DownloadFile): Boolean = deleteFile(file)

    // endregion

    // region Coroutine

    /**
     * corroutine 异步下载资源
     *
     * @param file 要下载的文件
     * @return 下载的文件，下载失败时会抛出异常
     */
    @Throws(RemasException::class)
    suspend fun downloadSuspend(file: DownloadFile, mpLogScene: Int): DownloadResult {
        return withContext(Dispatchers.Main) {
            // The task is created and started on the main thread, and the coroutine resumes once,
            // from onFinished.
            suspendCancellableCoroutine<DownloadResult> { continuation ->
                var currentTask: RemasTask? = null
                val task = createTaskInternal(
                    file,
                    object :
                        DownloadCallbackAdapter() {
                        override fun onComplete(result: DownloadResult?) {
                            if (result == null) {
                                // A null result counts as failure. The task's code and message are
                                // used, falling back to -1 and an empty string.
                                continuation.resumeWithException(
                                    RemasException(
                                        currentTask?.getErrorCode() ?: -1,
                                        currentTask?.getErrorMessage() ?: ""
                                    )
                                )
                            } else {
                                continuation.resume(result)
                            }
                        }
                    }, mpLogScene, cacheStore
                )
                // currentTask is assigned before start(), so the error path in onFinished can read
                // the task's error details.
                currentTask = task
                task.start()
            }
        }
    }

    @Throws(
        RemasException::class,
        InterruptedException::class
    )
    fun downloadBatchSync(
        requests: Collection<DownloadFile>, mpLogScene: Int
    ): List<DownloadResult> {
        // This blocks the caller until every file in the batch succeeds or the batch reports a
        // failure.
        return runBlocking {
            downloadBatchSuspend(requests, mpLogScene)
        }
    }

    /**
     * 异步下载批量文件
     *
     * @param requests 要下载的文件列表
     * @return 下载的文件列表，下载失败时会抛出异常
     */
    @Throws(RemasException::class)
    suspend fun downloadBatchSuspend(
        requests: Collection<DownloadFile>,
        mpLogScene: Int
    ): List<DownloadResult> {
        return withContext(Dispatchers.Main) {
            suspendCancellableCoroutine<List<DownloadResult>> { continuation ->
                val batchTask =
                    downloadBatch(requests, null, mpLogScene)
                // Success resumes with the batch's result list. Failure discards the failed files
                // and raises errorType and errorMessage as a RemasException.
                batchTask.onSuccess {
                    continuation.resume(it)
                }.onFailure { failedFiles, errorType, errorMessage ->
                    continuation.resumeWithException(
                        RemasException(
                            errorType,
                            errorMessage
                        )
                    )
                }
                batchTask.start()
            }
        }
    }
}
