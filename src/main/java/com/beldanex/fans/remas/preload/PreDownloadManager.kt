/*
 * Keeps a store of resource pre-download tasks, merges tasks pulled from the server and pushed
 * over sync into it, and feeds eligible tasks to one shared download queue. start must run first:
 * it sets the session and the PreDownloadEnvironment, then initialize loads stored tasks from the
 * DB, pulls the remote list, queues immediate-scene tasks and registers three sync channels. After
 * that, onActionHappen, onNetworkStateChanged and sync messages each trigger scheduling on a
 * background executor. tryUpdatePreDownloadTasks re-pulls at most once an hour. Hit-rate reports
 * look tasks up by key and forward events through the environment.
 */
package com.beldanex.fans.remas.preload

import android.text.TextUtils
import com.alipay.mobile.common.logging.api.LoggerFactory
import com.alipay.mobile.common.utils.MD5Util
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.foundation.sync.FansSync
import com.beldanex.fans.foundation.sync.SyncMessage2
import com.beldanex.fans.remas.DefaultSessionHolder
import com.beldanex.fans.remas.URLSession
import com.beldanex.fans.remas.gltf.DependenceMainAsset
import com.beldanex.fans.remas.internal.AssetDataManager
import com.beldanex.fans.remas.internal.task.RemasTask
import com.beldanex.fans.remas.internal.task.URLSessionTask
import com.beldanex.fans.remas.util.BackgroundExecutor
import com.beldanex.fans.remas.util.FileUtils2
import com.beldanex.fans.remas.util.ThreadUtils
import com.beldanex.fans.util.logDebug
import com.mpaas.mas.adapter.api.MPDiagnose
import com.mpaas.mas.adapter.api.MPLogger
import download.DownloadFile
import com.beldanex.fans.foundation.storage.KvStorage
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Process-wide singleton reached through instance; the private constructor keeps it single.
 */
class PreDownloadManager private constructor() {

    companion object {

        val instance: PreDownloadManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            PreDownloadManager()
        }

        fun log(msg: String?) {
            // Intentionally does nothing.
        }
    }

    /**
     * Read lazily from KvStorage on first access and then cached. pullPreDownloadTasks overwrites
     * it with the server value, or -1 when there is none, and persists it, so a later process
     * start reads the last pulled value.
     */
    var configSpeedLimitKb: Int? = null
        get() {
            if (field == null) {
                field = KvStorage.getInstance().getInt("preloadSpeedLimitKb")
            }
            return field
        }
        private set

    var downloadSpeedLimitKb: Int? = null

    /**
     * Rebuilt from the app cache dir on each access; the file is deleted whenever a pull returns a
     * non-empty task list.
     */
    private val recordFile: File get() {
        return File(AppContextHolder.getContext().cacheDir, "preDownloadRes.json")
    }

    /**
     * Built on first use, so it captures urlSession as set at that moment and falls back to
     * DefaultSessionHolder if start has not run. Storage is allowed only when the current speed
     * exceeds the limit: 2000 KB against the default 1024 is allowed. With no environment the
     * speed counts as 0.
     */
    private val todoTask: SinglePreDownloadTask by lazy {
        SinglePreDownloadTask(urlSession ?: DefaultSessionHolder.session, dataHelper).apply {
            storageAllowed = {
                (environment?.currentSpeedKb() ?: 0) > (downloadSpeedLimitKb ?: 1024)
            }
        }
    }

    private val dataHelper: PreloadDataHelper by lazy {
        PreloadDataHelper()
    }

    private val taskStore: PreloadTaskStore by lazy {
        PreloadTaskStore(dataHelper)
    }

    /**
     * Created by reflection in start; every report and pull goes through it, and all of them are
     * skipped while it is null.
     */
    private var environment: PreDownloadEnvironment? = null
    val networkType: NetworkType
        get() {
            return environment?.networkType ?: NetworkType.NONE
        }

    /**
     * Set when a pull starts and read by the hourly gate in tryUpdatePreDownloadTasks; at 0 the
     * first call always passes.
     */
    private var lastPullTime: Long = 0
    private var urlSession: URLSession? = null

    /**
     * Created in initialize; every scope?.launch below does nothing until start has run.
     */
    private var scope: CoroutineScope? = null

    /**
     * clazz.newInstance needs an accessible no-arg constructor, and it throws here, before
     * initialize runs, if that is missing.
     */
    fun start(urlSession: URLSession, clazz: Class<out PreDownloadEnvironment>, finishListener: (Unit) -> Unit) {
        this.urlSession = urlSession
        this.environment = clazz.newInstance()
        initialize(finishListener)
    }

    /**
     * Keyed to CoroutineExceptionHandler.Key, so uncaught exceptions from scope's coroutines land
     * here. Debug builds print the stack trace and release builds log one info line.
     */
    private class CoroutineErrorHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            if (AppContextHolder.isDebug) {
                StringBuilder().append("rpcErrorHandler ").append(exception)
                exception.printStackTrace()
            } else {
                MPLogger.info("PreDownload", "PreDownloadManager initialize Error: $exception")
            }
        }
    }
    private fun initialize(finishListener: ((Unit) -> Unit)?) {
        // Coroutines start on Main; pullPreDownloadTasks moves its network and file work to IO
        // itself.
        scope = CoroutineScope(Dispatchers.Main +  CoroutineErrorHandler(CoroutineExceptionHandler.Key))

        scope?.launch {
            // Loading the DB first lets findTask below tell new remote tasks apart from stored
            // ones.
            taskStore.loadAllFromDB()
            // A pulled task is queued now if it is immediate-scene and either unknown locally or
            // its stored copy still allows repeats. It is kept for merging only if unknown. For
            // example, a known repeatable immediate task A and an unknown task B are both queued,
            // but only B is added to the store.
            val newTasks = pullPreDownloadTasks(true)
                    ?.fold(arrayListOf<PreDownloadTask>()) { acc, t ->
                        val filterTask = findTask(t.resourceId ?: "")
                        if (t.isImmediateScene && (filterTask == null || filterTask.repeatAllowed())) {
                            todoTask.enqueueIfAbsent(t)
                        }
                        if (filterTask == null) {
                            acc.add(t)
                        }
                        acc
                    }
            logDebug("PreDownload", "needMerge tasks = $newTasks")
            newTasks?.let {
                if ( it.isNotEmpty()) {
                    taskStore.addAll(it)
                }
            }
            // Still called when the pull failed, because a pull exception becomes a null option
            // and newTasks is then null.
            finishListener?.invoke(Unit)
        }
        // The diagnose sync channel is set up only when the log context has a non-empty user id.
        if (LoggerFactory.getLogContext()?.userId.isNullOrEmpty().not()) {
            MPDiagnose.initSyncChannel(AppContextHolder.getApplication())
        }
        // Shared by all three channels. It returns true once the content is processed and false
        // for empty content. A thrown exception is caught, its stack trace is sent as an event
        // with result -1, and it also returns false.
        val syncCallback = fun(msg: SyncMessage2): Boolean {
            var handled = false
            if (!TextUtils.isEmpty(msg.content)) {
                try {
                    handled = receiveSyncTasks(msg.content!!)
                    logDebug("PreDownload", "receivedNewTaskFromSync ${msg.biz}: ${msg.content}")
                } catch (ex: Throwable) {
                    logDebug("PreDownload", "PreDownloadManager.syncCallback: $ex")
                    val sw = StringWriter()
                    val pw = PrintWriter(sw)
                    ex.printStackTrace(pw)
                    pw.flush()
                    val stackTrace = sw.toString()
                    val handler = mutableMapOf<String, String>(
                            "errorTrace" to stackTrace
                    )
                    handler["msg"] = (ex.message ?: "")
                    handler["result"] = "-1"
                    MPLogger.event("PreDownloadManager.syncCallback", "exception", handler)
                    pw.close()
                }
            }
            return handled
        }
        FansSync.instance.registerBiz("PrefetchResourceDeviceGlobal", syncCallback)
        FansSync.instance.registerBiz("PrefetchResourceGlobal", syncCallback)
        FansSync.instance.registerBiz("PrefetchResourceSingle", syncCallback)
    }

    /**
     * The cache key is the MD5 of the URL, and only gltf tasks are reported. Asset state 1 gives
     * progress "1", state 0 gives "0.5", and any other state or a missing record gives "0".
     */
    fun reportGltfHitRate(gltfUrl: String) {
        val cacheKey = MD5Util.getMD5String(gltfUrl)
        val task = findTask(cacheKey)
        if (task?.isGltf == true) {
            val fileId = task.resourceId ?: ""
            val state = AssetDataManager.getAssetStorage().findAsset(cacheKey)?.state
            val progress = if (state == 1) {
                "1"
            } else if (state == 0) {
                "0.5"
            } else {
                "0"
            }
            reportEvent("pre_hit_rate", mapOf(
                    "type" to "gltf",
                    "fileId" to fileId,
                    "ruleId" to (task.ruleId ?: ""),
                    "url" to gltfUrl,
                    "progress" to progress
            ))
        }
    }


    /**
     * Progress is "1" for a done task, otherwise "0", and it is replaced by a running task's
     * percent, so 37 becomes "0.37". Afterwards canRepeatDownloadTime is reset to 0 and the task
     * is persisted on IO.
     */
    fun reportFileHitRate(file: DownloadFile, task: RemasTask?) {
        findTask(file.fileId)?.let { preDownloadTask ->
            var progress = if (preDownloadTask.isDone == true) "1" else "0"
            if (task != null && task.state == URLSessionTask.State.RUNNING) {
                progress = "%.2f".format(task.progress.percent / 100F)
            }
            reportEvent("pre_hit_rate", mapOf(
                    "type" to "other",
                    "fileId" to file.fileId,
                    "ruleId" to (preDownloadTask.ruleId ?: ""),
                    "progress" to progress
            ))
            preDownloadTask.canRepeatDownloadTime = 0
            scope?.launch(Dispatchers.IO) {
                dataHelper.updateTask(preDownloadTask)
            }
        }
    }

    fun reportEvent(event: String, args: Map<String, String>) {
        environment?.reportEvent(event, args)
    }

    /**
     * Scheduling runs on BackgroundExecutor rather than the caller's thread.
     */
    fun onNetworkStateChanged() {
        log("action: networkStateChanged")
        BackgroundExecutor.execute {
            todoTask.scheduleDownloads()
        }
    }


    private suspend fun pullPreDownloadTasks(noDelay: Boolean): List<PreDownloadTask>? {
        // Recorded before the pull, so a failed pull still starts the hourly gate.
        lastPullTime = System.currentTimeMillis()

        // Collects the resource ids of stored tasks marked done, on the caller's dispatcher, and
        // passes them to pullTasks.
        val doneFileIds = arrayListOf<String>().apply {
            taskStore.filterTasks { task ->
                task.isDone == true
            }.forEach { id ->
                id.resourceId?.let {
                    add(it)
                }
            }
        }

        return withContext(Dispatchers.IO) {
            var option: PreDownloadPullOption?
            try {
                // Any exception from pullTasks leaves option null: the limits become null and -1,
                // and no tasks are returned.
                option = environment?.pullTasks(doneFileIds)
            } catch (ex: Throwable) {
                option = null
            }
            downloadSpeedLimitKb = option?.downloadSpeedLimitKb
            configSpeedLimitKb = option?.speedLimitKb ?: -1
            KvStorage.getInstance().putInt("preloadSpeedLimitKb", configSpeedLimitKb ?: -1)
            val remoteRemoveTasks = option?.removeList
            // Each removed id is reported with mode "0" and type "1", then removed from the store
            // and cache one after another on IO.
            if (remoteRemoveTasks != null) {
                val removeTime = System.currentTimeMillis().toString()
                for (id in remoteRemoveTasks) {
                    environment?.reportEvent(
                            "pre_down_time", mapOf(
                            "fileId" to id,
                            "mode" to "0",
                            "type" to "1",
                            "time" to removeTime
                    ))
                    removePreloadTask(id)
                }
            }

            val remoteRequestTasks = option?.taskList
            // For each task, isDone tells whether the session already holds its file, or false
            // when there is no session. Each task is then reported with type "0".
            if (remoteRequestTasks != null && remoteRequestTasks.isNotEmpty()) {
                FileUtils2.deleteFile(recordFile)

                val doneTime = System.currentTimeMillis().toString()
                for (task in remoteRequestTasks) {
                    val canRepeat = false
                    task.isDone = urlSession?.checkUxrFile(task.uxrFile()) ?: canRepeat
                    environment?.reportEvent(
                            "pre_down_time", mapOf(
                            "ruleId" to (task.ruleId ?: ""),
                            "fileId" to (task.resourceId ?: ""),
                            "mode" to "0",
                            "type" to "0",
                            "time" to doneTime
                    ))
                }
            }
            // Returns the full list, including tasks already stored; callers drop those with
            // findTask.
            remoteRequestTasks
        }
    }

    /**
     * Returns true whenever parsing does not throw. Scheduling is triggered only when the last
     * task is a DOWNLOAD, so a batch ending in CLEAN does not schedule.
     */
    private fun receiveSyncTasks(content: String): Boolean {
        val allTasks = parseTasks(content)
        if (allTasks != null && allTasks.isNotEmpty()) {
            for (task in allTasks) {
                handleSyncTask(task)
            }
            val lastTask = allTasks.lastOrNull()
            if (lastTask?.action == "DOWNLOAD") {
                BackgroundExecutor.execute {
                    todoTask.scheduleDownloads()
                }
            }
        }
        return true
    }

    /**
     * CLEAN reports mode "1" and type "1" and removes the task on IO. DOWNLOAD stamps createTime
     * and sourceFrom and persists only unknown tasks. It then queues the stored copy when there is
     * one, keeping its state, or else the incoming task. Any other action is ignored.
     */
    private fun handleSyncTask(task: PreDownloadTask): Boolean {
        if (task.action == "CLEAN") {
            environment?.reportEvent(
                    "pre_down_time", mapOf(
                    "fileId" to (task.resourceId ?: ""),
                    "mode" to "1",
                    "type" to "1",
                    "time" to System.currentTimeMillis().toString()
            ))
            scope?.launch(Dispatchers.IO) {
                removePreloadTask(task.resourceId ?: "")
            }
        } else if (task.action == "DOWNLOAD") {
            task.createTime = System.currentTimeMillis()
            task.sourceFrom = "SYNC"
            val localTask = findTask(task.cacheKey())
            if (localTask == null) {
                scope?.launch(Dispatchers.IO) {
                    taskStore.add(task)
                }
            }
            val downloadTask = localTask ?: task
            if (downloadTask.isImmediateScene && downloadTask.repeatAllowed()) {
                ThreadUtils.post {
                    todoTask.enqueueIfAbsent(downloadTask)
                }
            }
            environment?.reportEvent(
                    "pre_down_time", mapOf(
                    "ruleId" to (task.ruleId ?: ""),
                    "fileId" to (task.resourceId ?: ""),
                    "mode" to "1",
                    "type" to "0",
                    "time" to System.currentTimeMillis().toString()
            ))
        }
        return true
    }


    fun tryUpdatePreDownloadTasks(finishListener: ((Unit) -> Unit)?) {
        // Pull at most once per hour.
        val hours = 60 * 60 * 1000L
        // Returns when less than 3,600,000 ms have passed since the last pull started; a call 59
        // minutes after a pull returns here, and finishListener is then not called.
        if (System.currentTimeMillis() - lastPullTime < hours) {
            return
        }
        // Unlike initialize, nothing is queued here; only unknown tasks are merged.
        scope?.launch {
            val newTasks = pullPreDownloadTasks(false)
                    ?.fold(arrayListOf<PreDownloadTask>()) { acc, t ->
                        if (findTask(t.resourceId ?: "") == null) {
                            acc.add(t)
                        }
                        acc
                    }
            logDebug("PreDownload", "needMerge tasks = $newTasks")
            newTasks?.let {
                if ( it.isNotEmpty()) {
                    taskStore.addAll(it)
                }
            }
            finishListener?.invoke(Unit)
        }
    }

    /**
     * Matching tasks are queued synchronously on the caller's thread, before scheduling moves to
     * the background.
     */
    fun onActionHappen(scene: String, pv: String?) {
        log("action happen: $scene, $pv")
        cancelMatchingTasks(scene, pv)
        BackgroundExecutor.execute {
            todoTask.scheduleDownloads()
        }
    }

    private fun cancelMatchingTasks(scene: String, pv: String?) {
        taskStore.filterTasks { task ->
            if (task.isDone != true) {
                val rulesMatch = task.rulesMatch(scene, pv)
                val repeatAllowed = task.repeatAllowed()
                if (!repeatAllowed) {
                    logDebug("PreDownload", "filter: ${task.resourceId} not allowed repeat")
                }
                rulesMatch && repeatAllowed
            } else {
                false
            }
        }.forEach { task ->
            todoTask.enqueueIfAbsent(task)
        }
    }

    /**
     * Lookups by resourceId, fileId and MD5 key all go through this single store key space.
     */
    private fun findTask(cacheKey: String): PreDownloadTask? {
        return taskStore.findTask(cacheKey)
    }

    /**
     * Returns true at the first file that has a stored task; an empty array returns false.
     */
    fun hasPreloadTaskFor(files: Array<DownloadFile>): Boolean {
        if (files.isEmpty()) return false
        for (f in files) {
            findTask(f.fileId)?.let {
                return true
            }
        }
        return false
    }

    /**
     * A null or empty id returns early. A non-gltf task has its cached file removed through the
     * session, and a gltf task has its model (stored under the MD5 of its url) deleted. An
     * unknown id only logs.
     */
    private suspend fun removePreloadTask(resId: String?) {
        if (TextUtils.isEmpty(resId)) {
            return
        }

        val cacheKey = resId!!
        val activeTask = taskStore.remove(cacheKey)
        activeTask?.let {
            if (!it.isGltf) {
                urlSession?.removeCached(it.uxrFile())
            } else {
                it.resourceUrl?.let { url -> DependenceMainAsset(url, MD5Util.getMD5String(url)).delete() }
            }
        }
        logDebug("PreDownload", "removePreloadTask: $cacheKey -- $activeTask")
    }

}
