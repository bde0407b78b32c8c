/*
 * Runs one AIGC image task at a time. fetchAIGCImage requests an init, then downloads the
 * template's resources while polling for the result; the retry entry points skip straight to the
 * download, or to download plus polling. Each start replaces the shared scope, so a new run
 * cancels the old one, and finishTask or abort cancels the scope when a run ends. Progress and
 * stage travel through statusData, and a forever observer on the main thread turns them into fetch
 * log events until finishTask removes it. Results are kept per user in NativeStore and as JSON in
 * KvStore, so they can be read back after the in-memory copy is gone.
 */
package com.beldanex.fans.biz.aigc

import account.AccountHolder
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.alibaba.fastjson.JSON
import com.beldanex.fans.biz.aigc.meta.AIGCPagTemplate
import com.beldanex.fans.biz.aigc.meta.PagTemplate
import com.beldanex.fans.nebula.NativeStore
import com.beldanex.fans.util.FlowRequest
import com.beldanex.fans.util.KvStore
import com.beldanex.fans.util.Resource2
import com.beldanex.fans.util.reportEvent
import com.beldanex.fans.util.runSafely
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext

object AIGCRepo {

    private const val CACHE_DOMAIN = "user"
    private const val AIGC_KV_GROUP = "aigc"

    private const val STORED_PAG_CONFIG_KEY = "AIGCPagConfigKey"
    private const val STORED_PAGTEMPLATE_KEY = "PagTempLateConfigKey"

    private const val STATUS_SUCCESS = "success"
    private const val STATUS_FAIL = "failure"
    private const val STATUS_LOADING = "loading"

    /**
     * Holds the current run's jobs. It is null before the first start and cancelled when a run
     * finishes or is aborted, so isRunning then reads false.
     */
    var scope: CoroutineScope? = null
        private set
    private var lastStartTime = 0L

    /**
     * 0~100
     */
    var progress = 0
    /**
     * This is the ceiling the timer climbs toward. It is set to 100 only on a successful download
     * and never lowered, so after an abort resets progress to 0, a later run climbs from 0 to 100
     * at one step per 100 ms, about 10 seconds.
     */
    var doneProgress = 0

    var sessionId: String? = null
    var sessionTag: String? = null
    private var sessionTime: Long = 0L

    /**
     * The object itself, for callers that reach the repo through an instance.
     */
    val instance: AIGCRepo get() = this

    // AIGC 状态，进度、错误
    val statusData: MutableLiveData<Triple<String, Int, Resource2.Failure<*>?>> = MutableLiveData()

    /**
     * The observer is created lazily so the same instance is added in timerAndObserve and removed
     * in finishTask. Each status change goes out as a local broadcast (StatusObserverFactory).
     */
    val statusObserver: Observer<Triple<String, Int, Resource2.Failure<*>?>> by lazy(StatusObserverFactory)

    fun setSessionTime(sessionTime: Long) {
        this.sessionTime = sessionTime
    }

    fun getSessionTime(): Long {
        return sessionTime
    }

    fun reDownload(pagTemplate: AIGCPagTemplate?) {
        lastStartTime = System.currentTimeMillis()
        // The start time is stamped even for a null template, but in that case the old scope keeps
        // running.
        if (pagTemplate == null) return
        resetDownloadScope()
        // 直接重试资源下载
        scope?.launch(block = ReDownloadResourceAction(pagTemplate))
    }

    /**
     * 请求 图生图 Init 接口，开始下载
     */
    fun fetchAIGCImage(request: AIGCInitImgRequest) {
        lastStartTime = System.currentTimeMillis()
        resetDownloadScope()

        // The timer and observer start before the init request, so progress ticks while it waits
        // (FetchAIGCImageAction); a failed init response ends the task and removes the observer.
        scope?.launch(block = FetchAIGCImageAction(request))
    }

    /**
     * Unlike fetchAIGCImage, this does not start the timer or register the observer itself.
     */
    fun restartDownloadAndPolling(pagTemplate: AIGCPagTemplate) {
        lastStartTime = System.currentTimeMillis()
        resetDownloadScope()
        // 直接重试资源下载和轮询
        scope?.launch {
            ReStartDownloadAndPollingAction(pagTemplate).run()
        }
    }

    // 启动进度计时，并在主线程监听状态
    suspend fun timerAndObserve() {
        timer()
        // observeForever must be called on the main thread, hence the switch from IO.
        withContext(Dispatchers.Main) { runTimerAndObserve() }
    }

    fun abort() {
        // The observer is removed on a fresh MainScope because the current scope is cancelled two
        // lines later and would drop it. resetState also wipes the stored config from memory and
        // disk.
        MainScope().launch(block = StopObservingOnAbort())
        resetState()
        scope?.cancel()
    }

    /**
     * Stops the running task, leaving the stored config as it is.
     */
    fun stopDownload() {
        MainScope().launch { finishTask() }
        scope?.cancel()
    }

    fun isDownloading(): Boolean {
        return scope?.isActive == true
    }

    private fun resetDownloadScope() {
        scope?.cancel()
        // MainScope supplies a supervisor job on the main dispatcher, and the name labels the
        // coroutines it starts.
        scope = MainScope() + CoroutineName("FetchAIGCResourceHandler")
    }

    /**
     * 重置进度数据，清空存储的配置，显示加载状态
     */
    fun resetState() {
        progress = 0
        clearStoredConfig()
        // postValue allows this call from any thread. Observers see the value only after the main
        // thread delivers it.
        statusData.postValue(Triple(STATUS_LOADING, progress, null))
    }

    /**
     * 清空 kv store 中存储的 AIGC 配置
     */
    fun clearDiskConfig() {
        clearStoredConfig(flowKey = false, diskKey = true)
    }

    fun getProgressFromStatus(): Int {
        // This reads the last value delivered on main, so a value just posted from IO may not show
        // yet. It returns 0 before any status exists.
        return statusData.value?.second ?: 0
    }

    fun markPublished() {
        KvStore.put(CACHE_DOMAIN, AIGC_KV_GROUP, "AIGCPublishKey", "true")
    }

    fun isPublished(): Boolean {
        return KvStore.get(CACHE_DOMAIN, AIGC_KV_GROUP, "AIGCPublishKey") == "true"
    }

    fun markTipShown() {
        KvStore.put(CACHE_DOMAIN, AIGC_KV_GROUP, "AIGCTipShownKey", "true")
    }

    fun hasShownTip(): Boolean {
        return KvStore.get(CACHE_DOMAIN, AIGC_KV_GROUP, "AIGCTipShownKey") == "true"
    }

    private fun logStage(event: String, id: String?, stage: String, extra: Map<String, *>?) {
        // Keys in extra replace id or stage, because the right-hand map wins in Kotlin's map plus.
        reportEvent(event, mapOf("id" to id, "stage" to stage) + (extra ?: emptyMap<String, Any?>()))
    }

    fun reportFetchStage(stage: String, code: Int, cost: Long, extra: Map<String, Any?>? = emptyMap()) {
        reportEvent("aigc_fetch", mapOf("stage" to stage, "code" to code, "tc" to cost) + (extra ?: emptyMap()))
    }

    /**
     * The end of an upload or export stage, reported as its fetch stage is.
     */
    fun endFetchStage(stage: String, code: Int, cost: Long, data: Map<String, Any?>? = emptyMap()) {
        reportFetchStage(stage, code, cost, data)
    }

    fun reportResult(stage: String, code: Int, cost: Long) {
        reportEvent("aigc_result", mapOf("stage" to stage, "code" to code, "tc" to cost))
    }

    fun reportEditStage(id: String?, stage: String, extra: Map<String, Any?>? = emptyMap()) {
        logStage("aigc_edit", id, stage, extra)
    }

    fun reportFetchWithId(id: String?, stage: String, extra: Map<String, *>?) {
        logStage("aigc_fetch", id, stage, extra)
    }

    fun reportUploadStage(stage: String, param: Map<String, *>? = emptyMap<String, Any?>()) {
        val template = aigcPagTemplate
        logStage("aigc_upload", template?.aigcInitId, stage, param)
    }

    /**
     * Ends an upload session: its id, tag and start time are cleared.
     */
    fun endSession() {
        sessionId = null
        sessionTag = null
        sessionTime = 0L
    }

    /**
     * 下载资源，保存配置并设置进度
     * 完成后结束任务
     */
    suspend fun justDownloadResource(pagTemplate: AIGCPagTemplate, addToFlow: Boolean = false) {
        val aigcPag = AIGCPagTemplate.downloadResources(pagTemplate)
        // On failure, the current progress is kept and the input template is marked failed and
        // written to disk only. getDiskPagTemplate can then see the failed attempt, while the
        // in-memory config stays unchanged.
        if (aigcPag == null) {
            statusData.postValue(Triple(STATUS_FAIL, progress, null))
            pagTemplate.status = STATUS_FAIL

            storePag(pagTemplate, flowCache = false, kv = true)
            finishTask()
            return
        }
        pagTemplate.status = STATUS_SUCCESS
        completeTemplate(aigcPag)
    }

    /**
     * Marks a finished template: progress to 100, cached in memory and on disk, success posted,
     * and the task ended.
     */
    suspend fun completeTemplate(aigcPag: AIGCPagTemplate) {
        // Both values are set to 100 so the timer has nothing left to add.
        doneProgress = 100
        progress = 100
        aigcPag.status = STATUS_SUCCESS

        // The downloaded result, not the input template, is what gets cached in memory and on
        // disk.
        storePag(aigcPag, flowCache = true, kv = true)

        statusData.postValue(Triple(STATUS_SUCCESS, progress, null))
        finishTask()
    }

    /**
     * 异步下载 pagTemplate 资源，同时开始轮询
     */
    suspend fun startDownloadAndPolling(
        scope: CoroutineScope, aigcInitId: String?, pagTemplate: AIGCPagTemplate
    ) {
        // The download runs concurrently in the run's scope while this coroutine goes on to poll.
        val downloadDefer = scope.async { DownloadDeferAction(pagTemplate).run() }
        startPolling(aigcInitId.orEmpty(), downloadDefer, pagTemplate)
    }

    private suspend fun startPolling(
        aigcInitId: String,
        downloadDefer: Deferred<Unit>,
        pagTemplate: AIGCPagTemplate
    ) {
        val stTime = System.currentTimeMillis()
        // Polls queryAiGcImg for this init id every 2 s (or the server's interval) until the task
        // is READY or FAILED; PollingResultCollector handles each result, and a ready one waits on
        // the download before the template completes.
        FlowRequest.requestPolling(
            IAIGCImageService::class.java,
            { StartPollingQuery(aigcInitId)(this)!! },
            { IsPollingFinished(this) },
            2000L,
            { interval, res -> NextIntervalSelector(interval, res) },
            { timeout, res -> QueryTimeoutSelector(timeout, res) }
        ).collect(PollingResultCollector(pagTemplate, stTime, downloadDefer))
    }

    /**
     * 在主线程移除状态监听，然后取消任务
     */
    suspend fun finishTask() {
        withContext(Dispatchers.Main, StopObservingOnFinish())
        // Cancelling the shared scope also ends the timer loop and any polling still collecting.
        // When called from inside that scope, the calling coroutine is cancelled as well.
        scope?.cancel()
    }

    /**
     * 获取磁盘上的 pagTemplate config
     */
    fun getDiskPagTemplate(): AIGCPagTemplate? {
        // The stored JSON is parsed inside runSafely.
        return runSafely(DiskPagTemplateReader)
    }

    /**
     * 将图生图返回的 pagTemplate 配置存储到本地
     */
    fun storePagTemplate(pagTemplate: PagTemplate, flowCache: Boolean) {
        // 每次保存，都清空旧配置
        clearStoredConfig(flowKey = true, diskKey = true)
        // After this clearing, a call with flowCache false leaves no template of either kind
        // stored for the user.
        clearStoredPagTemplate(true)
        if (flowCache) {
            NativeStore.put2("store_${AccountHolder.getUserId()}", STORED_PAGTEMPLATE_KEY, pagTemplate)
        }
    }

    /**
     * 获取 NativeStore 中存储的 AIGCPagTemplate
     */
    val aigcPagTemplate: AIGCPagTemplate?
        // Entries are keyed per user as store_ plus the user id. The as cast throws if that slot
        // holds another type, and a missing entry gives null.
        get() = NativeStore.get2<Any>("store_${AccountHolder.getUserId()}", STORED_PAG_CONFIG_KEY) as AIGCPagTemplate?

    val pagTemplate: PagTemplate?
        // The template inside the stored AIGC result wins; the standalone template saved by
        // storePagTemplate is only the fallback.
        get() = aigcPagTemplate?.pagTemplate ?: loadStoredPagTemplate()

    /**
     * 存储 AIGCPagTemplate 到 NativeStore 和磁盘
     */
    fun storePag(aigcPagTemplate: AIGCPagTemplate, flowCache: Boolean = false, kv: Boolean = false) {
        // With both flags at their default of false, this call stores nothing.
        if (flowCache) {
            NativeStore.put2("store_${AccountHolder.getUserId()}", STORED_PAG_CONFIG_KEY, aigcPagTemplate)
        }
        if (kv) {
            runSafely(DiskPagTemplateWriter(aigcPagTemplate))
        }
    }

    /**
     * 从 NativeStore 取存储的 pagTemplate
     */
    private fun loadStoredPagTemplate(): PagTemplate? {
        return NativeStore.get2<Any>("store_${AccountHolder.getUserId()}", STORED_PAGTEMPLATE_KEY) as PagTemplate?
    }

    /**
     * 清空存储的 pagTemplate
     */
    private fun clearStoredPagTemplate(flowKey: Boolean = true) {
        if (flowKey) {
            NativeStore.remove("store_${AccountHolder.getUserId()}", STORED_PAGTEMPLATE_KEY)
        }
    }

    /**
     * 清空 NativeStore 和磁盘上的 pagTemplate config
     */
    private fun clearStoredConfig(flowKey: Boolean = true, diskKey: Boolean = true) {
        // The defaults clear both copies, as resetState relies on; clearDiskConfig keeps the
        // in-memory copy.
        if (flowKey) {
            NativeStore.remove("store_${AccountHolder.getUserId()}", STORED_PAG_CONFIG_KEY)
        }
        if (diskKey) {
            KvStore.remove(CACHE_DOMAIN, AIGC_KV_GROUP, STORED_PAG_CONFIG_KEY)
        }
    }

    /**
     * 循环推进进度，直到任务取消
     */
    private fun timer() {
        // The loop is tied to the run's scope, so cancelling it stops the ticks (runTimer: one
        // step a second, up to doneProgress).
        scope?.launch { runTimer() }
    }
}
