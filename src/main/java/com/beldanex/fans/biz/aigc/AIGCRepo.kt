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
    private var progress = 0
    /**
     * This is the ceiling the timer climbs toward. It is set to 100 only on a successful download
     * and never lowered, so after an abort resets progress to 0, a later run climbs from 0 to 100
     * at one step per 100 ms, about 10 seconds.
     */
    private var doneProgress = 0

    private var sessionId: String? = null
    private var sessionTag: String? = null
    private var sessionTime: Long = 0L

    // AIGC 状态，进度、错误
    private val statusData: MutableLiveData<Triple<String, Int, Resource2.Failure?>> = MutableLiveData()

    /**
     * The observer is created lazily so the same instance is added in timerAndObserve and removed
     * in finishTask. Each status change reports its stage string as a fetch event, tagged with the
     * stored template's init id.
     */
    private val statusObserver: Observer<Triple<String, Int, Resource2.Failure?>> by lazy {
        Observer { status -> logFetch(getAigcPagTemplate()?.aigcInitId, status.first, null) }
    }

    fun setSessionId(sessionId: String?) {
        this.sessionId = sessionId
    }

    fun setSessionTag(sessionTag: String?) {
        this.sessionTag = sessionTag
    }

    fun setSessionTime(sessionTime: Long) {
        this.sessionTime = sessionTime
    }

    fun getSessionId(): String? {
        return sessionId
    }

    fun getSessionTag(): String? {
        return sessionTag
    }

    fun getSessionTime(): Long {
        return sessionTime
    }

    fun reDownloadResource(pagTemplate: AIGCPagTemplate?) {
        lastStartTime = System.currentTimeMillis()
        // The start time is stamped even for a null template, but in that case the old scope keeps
        // running.
        if (pagTemplate == null) return
        resetDownloadScope()
        // 直接重试资源下载
        scope?.launch(Dispatchers.IO) { justDownloadResource(pagTemplate) }
    }

    /**
     * 请求 图生图 Init 接口，开始下载
     */
    fun fetchAIGCImage(request: AIGCInitImgRequest) {
        lastStartTime = System.currentTimeMillis()
        resetDownloadScope()

        // The timer and observer start before the init request, so progress ticks while it waits.
        // A null init response ends the task and removes the observer.
        scope?.launch(Dispatchers.IO) {
            timerAndObserve()
            val pagTemplate = AIGCPagTemplate.requestInit(request) ?: return@launch finishTask()
            startDownloadAndPolling(this, pagTemplate.aigcInitId.orEmpty(), pagTemplate)
        }
    }

    /**
     * Unlike fetchAIGCImage, this does not start the timer or register the observer itself.
     */
    fun reStartDownloadAndPolling(pagTemplate: AIGCPagTemplate) {
        lastStartTime = System.currentTimeMillis()
        resetDownloadScope()
        // 直接重试资源下载和轮询
        scope?.launch(Dispatchers.IO) {
            startDownloadAndPolling(this, pagTemplate.aigcInitId.orEmpty(), pagTemplate)
        }
    }

    // 启动进度计时，并在主线程监听状态
    private suspend fun timerAndObserve() {
        timer()
        // observeForever must be called on the main thread, hence the switch from IO.
        withContext(Dispatchers.Main) { statusData.observeForever(statusObserver) }
    }

    fun abort() {
        // finishTask runs on a fresh MainScope because the current scope is cancelled two lines
        // later and would drop it. resetProgress also wipes the stored config from memory and
        // disk.
        MainScope().launch { finishTask() }
        resetProgress()
        scope?.cancel()
    }

    fun isRunning(): Boolean {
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
    private fun resetProgress() {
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

    fun currentProgress(): Int {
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

    private fun logStage(event: String, id: String?, stage: String, extra: Map<String, Any>?) {
        // Keys in extra replace id or stage, because the right-hand map wins in Kotlin's map plus.
        reportEvent(event, mapOf("id" to id, "stage" to stage) + (extra ?: emptyMap()))
    }

    fun logFetchResult(stage: String, code: Int, tc: Long, extra: Map<String, Any>? = emptyMap()) {
        reportEvent("aigc_fetch", mapOf("stage" to stage, "code" to code, "tc" to tc) + (extra ?: emptyMap()))
    }

    fun logEdit(id: String?, stage: String, extra: Map<String, Any>? = emptyMap()) {
        logStage("aigc_edit", id, stage, extra)
    }

    fun logFetch(id: String?, stage: String, extra: Map<String, Any>?) {
        logStage("aigc_fetch", id, stage, extra)
    }

    fun logUpload(stage: String, extra: Map<String, Any>? = emptyMap()) {
        val template = getAigcPagTemplate()
        logStage("aigc_upload", template?.aigcInitId, stage, extra)
    }

    /**
     * 下载资源，保存配置并设置进度
     * 完成后结束任务
     */
    private suspend fun justDownloadResource(pagTemplate: AIGCPagTemplate, addToFlow: Boolean = false) {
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
        // Both values are set to 100 so the timer has nothing left to add.
        doneProgress = 100
        progress = 100
        pagTemplate.status = STATUS_SUCCESS

        // The downloaded result, not the input template, is what gets cached in memory and on
        // disk.
        storePag(aigcPag, flowCache = true, kv = true)

        statusData.postValue(Triple(STATUS_SUCCESS, progress, null))
        finishTask()
    }

    /**
     * 异步下载 pagTemplate 资源，同时开始轮询
     */
    private suspend fun startDownloadAndPolling(
        scope: CoroutineScope, sessionId: String, pagTemplate: AIGCPagTemplate
    ) {
        // The download runs concurrently in the run's scope while this coroutine goes on to poll.
        val downloadDefer = scope.async { justDownloadResource(pagTemplate, true) }
        startPolling(sessionId, downloadDefer, pagTemplate)
    }

    private suspend fun startPolling(
        sessionId: String,
        downloadDefer: Deferred<Unit>,
        pagTemplate: AIGCPagTemplate
    ) {
        val stTime = System.currentTimeMillis()
        // Polls getAIGCInfo for this session. Each emitted result first waits on the download, so
        // the get_result event's tc, measured from the start of polling, covers both.
        FlowRequest.poll(
            IAIGCImageService::class.java,
            { getAIGCInfo(sessionId) },
            { res -> res == null },
            2000L,
            { err -> err != null },
            { res -> res != null }
        ).collect {
            // 轮询有结果后等待资源下载完成
            downloadDefer.await()
            logFetch(pagTemplate.aigcInitId, "get_result", mapOf("tc" to System.currentTimeMillis() - stTime))
        }
    }

    /**
     * 在主线程移除状态监听，然后取消任务
     */
    private suspend fun finishTask() {
        withContext(Dispatchers.Main) { statusData.removeObserver(statusObserver) }
        // Cancelling the shared scope also ends the timer loop and any polling still collecting.
        // When called from inside that scope, the calling coroutine is cancelled as well.
        scope?.cancel()
    }

    /**
     * 获取磁盘上的 pagTemplate config
     */
    fun getDiskPagTemplate(): AIGCPagTemplate? {
        // The stored JSON is parsed inside runSafely.
        return runSafely {
            JSON.parseObject(
                KvStore.get(CACHE_DOMAIN, AIGC_KV_GROUP, STORED_PAG_CONFIG_KEY),
                AIGCPagTemplate::class.java
            )
        }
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
            NativeStore.put("store_${AccountHolder.getUserId()}", STORED_PAGTEMPLATE_KEY, pagTemplate)
        }
    }

    /**
     * 获取 NativeStore 中存储的 AIGCPagTemplate
     */
    fun getAigcPagTemplate(): AIGCPagTemplate? {
        // Entries are keyed per user as store_ plus the user id. The as cast throws if that slot
        // holds another type, and a missing entry gives null.
        return NativeStore.get("store_${AccountHolder.getUserId()}", STORED_PAG_CONFIG_KEY) as AIGCPagTemplate?
    }

    fun getPagTemplate(): PagTemplate? {
        // The template inside the stored AIGC result wins; the standalone template saved by
        // storePagTemplate is only the fallback.
        return getAigcPagTemplate()?.pagTemplate ?: loadStoredPagTemplate()
    }

    /**
     * 存储 AIGCPagTemplate 到 NativeStore 和磁盘
     */
    fun storePag(aigcPagTemplate: AIGCPagTemplate, flowCache: Boolean = false, kv: Boolean = false) {
        // With both flags at their default of false, this call stores nothing.
        if (flowCache) {
            NativeStore.put("store_${AccountHolder.getUserId()}", STORED_PAG_CONFIG_KEY, aigcPagTemplate)
        }
        if (kv) {
            runSafely {
                KvStore.put(CACHE_DOMAIN, AIGC_KV_GROUP, STORED_PAG_CONFIG_KEY, JSON.toJSONString(aigcPagTemplate))
            }
        }
    }

    /**
     * 从 NativeStore 取存储的 pagTemplate
     */
    private fun loadStoredPagTemplate(): PagTemplate? {
        return NativeStore.get("store_${AccountHolder.getUserId()}", STORED_PAGTEMPLATE_KEY) as PagTemplate?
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
        // The defaults clear both copies, as resetProgress relies on; clearDiskConfig keeps the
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
        // The loop is tied to the run's scope, so cancelling it stops the ticks. Each pass raises
        // progress by at most one and waits 100 ms, so going from 40 to 100 takes about 6 seconds.
        scope?.launch(Dispatchers.IO) {
            while (isActive) {
                if (progress < doneProgress) {
                    progress++
                    statusData.postValue(Triple(STATUS_LOADING, progress, null))
                }
                delay(100L)
            }
        }
    }
}
