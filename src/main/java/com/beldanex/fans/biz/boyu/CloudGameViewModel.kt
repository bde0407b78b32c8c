/*
 * Drives a cloud-game session: it reads session parameters from a launch Uri, fetches temporary
 * SDK credentials over HTTP, initialises or refreshes the ACGGamePaaSService core, and then starts
 * game preparation. SDK callbacks arrive through cgListener and are moved to the main thread by
 * the companion. handleEvent then turns them into CloudGameEvent values on stateLiveData or
 * errorLiveData, network samples on networkLiveData, and analytics reports. prepare must run
 * before prepareGame so the fields and SDK are set, and token-expiry events re-run
 * refreshCloudSdk(false). Delays collected in delayTracker are summarised and reported when the
 * tracker settles and when the view model is cleared.
 */
package com.beldanex.fans.biz.boyu

import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alibaba.cloudgame.ACGGamePaaSService
import com.alibaba.cloudgame.model.CGGamePrepareObj
import com.alibaba.cloudgame.service.model.CGSlotObj
import com.alibaba.cloudgame.service.protocol.CGPaaSListener
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.remas.util.ThreadUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import report.ArEventReporter
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.nio.charset.Charset
import java.util.Locale

class CloudGameViewModel : ViewModel() {

    companion object {
        /**
         * Runs handleEvent directly when already on the main thread and otherwise posts it to the
         * main handler, because handleEvent assigns LiveData.value, which must happen on the main
         * thread. A null subCode or type throws at the !! conversion.
         */
        fun dispatchListenerEvent(
            model: CloudGameViewModel,
            category: String?, code: String?, subCode: String?, data: Any?, type: String?
        ) {
            if (ThreadUtils.isMainThread()) {
                model.handleEvent(subCode!!, data, type!!)

            } else {
                ThreadUtils.getMainHandler().post {
                    dispatchOnMain(
                        model, subCode, data, type
                    )
                }
            }
        }

        /**
         * Main-thread half of dispatchListenerEvent; the same !! rules apply, so a null subCode or
         * type throws inside the posted runnable.
         */
        private fun dispatchOnMain(
            model: CloudGameViewModel, subCode: String?, data: Any?, type: String?
        ) {
            model.handleEvent(subCode!!, data, type!!)
        }

    }

    /**
     * Receives SDK onError events and the sdk_prepare_error posted by SdkPrepareErrorHandler;
     * errorEvents exposes it read-only.
     */
    val errorLiveData = MutableLiveData<CloudGameEvent>()
    val errorEvents: LiveData<CloudGameEvent>
        get() = errorLiveData

    /**
     * Starts with an EVENT_INITIAL event so an observer gets a value as soon as it subscribes.
     */
    val stateLiveData = MutableLiveData<CloudGameEvent>(CloudGameEvent(EVENT_INITIAL))
    val stateEvents: LiveData<CloudGameEvent>
        get() = stateLiveData

    /**
     * Each value is a two-element array: the quality code first, then the raw netWorkDelay.
     */
    val networkLiveData = MutableLiveData<IntArray>()
    val networkQuality: LiveData<IntArray>
        get() = networkLiveData

    val delayTracker = DelayTracker(60).apply {
        setMaxSamples(100)
    }

    /**
     * Session fields filled by parseUri. token authorises fetchTokenInfo and domain selects its
     * host. bitrate, once set by setBitrate, switches prepareCore from adaptive to fixed bitrate.
     */
    var gameSession = ""
    var mixGameId = ""
    var uid = ""
    var token = ""
    var domain: String? = null
    var bitrate: Long? = null

    /**
     * One listener instance is kept in a field so that onCleared removes exactly the object that
     * refreshCloudSdk added.
     */
    val cgListener = CGPaaSListener { category, code, subCode, data, type ->
        dispatchListenerEvent(this, category, code, subCode, data, type)
    }


    /**
     * Parsing and SDK setup run in viewModelScope, and any exception there goes to
     * SdkPrepareErrorHandler instead of crashing. reportNetworkDelay is handed to
     * delayTracker.onSettled here, so it runs whenever the tracker invokes that callback.
     */
    fun prepare(uri: Uri?) {
        viewModelScope.launch(SdkPrepareErrorHandler(this)) {
            prepareFromUri(uri)
        }

        delayTracker.onSettled {
            reportNetworkDelay()
        }
    }

    /**
     * parseUri must run first because fetchTokenInfo reads token and domain.
     */
    suspend fun prepareFromUri(uri: Uri?) {
        parseUri(uri)
        refreshCloudSdk(true)
    }

    /**
     * @param isInit true - 第一次初始化，有监听的注册；false - 以后再刷新 token，只刷新配置
     */
    suspend fun refreshCloudSdk(isInit: Boolean) {
        // fetchTokenInfo has already required an outer code of 0. Here the inner result object
        // must also carry code 20000, and a missing result counts as failure.
        val result = fetchTokenInfo()
        if (result == null || result.getIntValue("code") != 20000) {
            throw Exception(
                "fetchTokenInfo failed:" + (result?.toJSONString() ?: "result is null")
            )
        }

        val apiToken = result.getString("apiToken")
        val appKey = result.getString("tempAppKey")
        val tempAppSecret = result.getString("tempAppSecret")

        // SDK calls run on the main dispatcher. On first setup the listener is added before init,
        // so events raised during init reach handleEvent. Later calls only swap credentials
        // through refreshConfig.
        withContext(Dispatchers.Main) {
            if (isInit) {
                ACGGamePaaSService.addListener(cgListener)
                ACGGamePaaSService.getCoreManager()
                    .init(
                        AppContextHolder.getContext(), appKey, tempAppSecret,
                        mapOf("apiToken" to apiToken)
                    )
            } else {
                ACGGamePaaSService.getCoreManager()
                    .refreshConfig(
                        mapOf(
                            "appKey" to appKey,
                            "appSecret" to tempAppSecret,
                            "apiToken" to apiToken
                        )
                    )
            }
        }
    }

    private fun parseUri(uri: Uri?) {
        // A null uri keeps the previous values. Absent parameters become empty strings, except
        // domain, which stays null so that fetchTokenInfo falls back to its default host.
        if (uri == null) {
            return
        }
        gameSession = uri.getQueryParameter("gameSession") ?: ""
        mixGameId = uri.getQueryParameter("mixGameId") ?: ""
        uid = uri.getQueryParameter("uid") ?: ""
        token = uri.getQueryParameter("token") ?: ""
        domain = uri.getQueryParameter("domain")
    }


    /**
     * Public start point; it asks for autoReconnect, unlike the retry that follows a prepare
     * error.
     */
    fun prepareGame() {
        prepareCore(autoReconnect = true)
    }

    fun handleEvent(subCode: String, data: Any?, type: String) {
        // Dispatch has two levels: type picks the kind of listener callback and subCode picks the
        // event. Combinations not listed are ignored.
        when (type) {
            EVENT_LISTENER_ON_WARN, EVENT_LISTENER_ON_INFO -> {
                when (subCode) {
                    EVENT_GAMING -> {
                        reportGameEvent(subCode, data.toString())
                    }
                    EVENT_NETWORK_INFO -> {
                        if (data !is JSONObject) return

                        val delay = data.getIntValue("netWorkDelay")
                        // A lower delay does not give a lower code: under 50 gives 1, 50 to 99
                        // gives 0, and 100 or more gives 2. For example, 75 yields [0, 75].
                        val quality = when {
                            delay < 50 -> 1
                            delay < 100 -> 0
                            else -> 2
                        }
                        networkLiveData.value = intArrayOf(quality, delay)
                        delayTracker.record(delay)
                    }
                    EVENT_STATE_TOKEN_TIMEOUT,
                    EVENT_STATE_TOKEN_REFRESH -> {
                        // Credentials are refreshed without registering the listener again.
                        // Failures are only logged by TokenRefreshErrorHandler and produce no UI
                        // event.
                        viewModelScope.launch(TokenRefreshErrorHandler()) {
                            refreshCloudSdk(false)
                        }
                    }
                    EVENT_GAMING_PROCESS -> {
                        if (data !is JSONObject) return

                        val slotState = data.getIntValue("slotstate")
                        val timeToWait = data.getLongValue("timeToWait")
                        val usersBefore = data.getIntValue("usersBefore")

                        when (slotState) {
                            CGSlotObj.STATE_WAITING -> {
                                // Integer division by 60 with a floor of 1, so 30 gives 1, 90
                                // gives 1 and 150 gives 2. usersBefore also goes into the bundle
                                // as a string.
                                var timeToWaitMinute = timeToWait / 60
                                if (timeToWaitMinute < 1) {
                                    timeToWaitMinute = 1
                                }
                                stateLiveData.value =
                                    CloudGameEvent(
                                        GAME_QUEUE,
                                        "当前排队人数 ${usersBefore}，预计等待${timeToWaitMinute}分钟以上",
                                        Bundle().apply {
                                            putString("usersBefore", usersBefore.toString())
                                        })
                            }
                            CGSlotObj.STATE_DISPATCHEDG -> {
                                stateLiveData.value = CloudGameEvent(GAME_QUEUE_FINISHED)
                            }
                            CGSlotObj.STATE__CANCEL -> {
                                stateLiveData.value = CloudGameEvent(GAME_QUEUE_CANCELED)
                            }
                        }
                    }
                    EVENT_STATE_INVALID_STATE -> {
                        // The game sends its own messages as UTF-8 encoded JSON
                        val message = runCatching {
                            val text = (data as? ByteArray)?.let { String(it, Charset.forName("UTF-8")) }
                            text?.let { JSON.parseObject(it) }
                        }.getOrNull() ?: return

                        val op = message.getString("op")
                        val dat = message.getJSONObject("dat")
                        val evt = dat?.getString("evt")
                        val name = dat?.getString("name")

                        // Checks run in order and stop at the first match: exit comes first, then
                        // scene loading.
                        if (op == "exit") {
                            stateLiveData.value = CloudGameEvent("game_exit")
                            return
                        }
                        // && binds tighter than ||, so this matches op scene with evt loaded, or
                        // op loadScene whatever evt is.
                        if (op == "scene" && evt == "loaded" || op == "loadScene") {
                            stateLiveData.value = CloudGameEvent("game_scene_loaded")
                            return
                        }
                        // A client open request also emits game_exit, but with the message open
                        // and with evt and name in the bundle, so observers can tell it from a
                        // plain exit.
                        if (op == "client" && evt == "open" && name != null) {
                            stateLiveData.value = CloudGameEvent(
                                "game_exit",
                                "open",
                                Bundle().apply {
                                    putString("evt", evt)
                                    putString("name", name)
                                })
                        }
                    }
                    EVENT_STATE_CONNECT_ERROR -> {
                        stateLiveData.value = CloudGameEvent(subCode)
                    }
                }
            }
            EVENT_LISTENER_ON_STATE -> {
                when (subCode) {
                    EVENT_STATE_PREPARE_GAME_FINISHED -> {
                        stateLiveData.value = CloudGameEvent(subCode)
                    }
                    // Publishes the error and then calls prepareCore again without autoReconnect,
                    // so each such event starts another prepare attempt.
                    EVENT_PREPARE_GAME_ERROR -> {
                        stateLiveData.value = CloudGameEvent(subCode)
                        prepareCore()
                    }
                    EVENT_DELAY_INFO -> {
                        stateLiveData.value = CloudGameEvent(subCode)
                        reportGameEvent(subCode, data.toString())
                    }
                }
            }
            EVENT_LISTENER_ON_ERROR -> {
                // Non-string data gives the event a null message. The report uses string
                // interpolation, so null data is reported as the text null.
                errorLiveData.value = CloudGameEvent(subCode, data as? String)
                reportGameEvent(subCode, "$data")
            }
        }
    }

    private fun reportGameEvent(code: String, msg: String) {
        ArEventReporter.report(
            "cgGameEvent", mapOf(
                "code" to code,
                "msg" to msg,
                "session" to gameSession
            )
        )
    }

    suspend fun fetchTokenInfo(): JSONObject? {
        // The blocking OkHttp execute runs on the IO dispatcher, with a new client for each call.
        // The request POSTs {} with the URI token as bearer. A non-2xx status, a null body or a
        // nonzero outer code throws to the caller's coroutine handler. The nested result object is
        // returned, or null if that field is absent.
        return withContext(Dispatchers.IO) {
            val client = OkHttpClient()
            val server = domain ?: "gateway.example"
            val request = Request.Builder()
                .url("https://$server/cloudapp/game/gettoken")
            request.addHeader("Authorization", "Bearer $token")
            val response = client.newCall(
                request.post(
                    "{}".toRequestBody(
                        "application/json; charset=UTF-8".toMediaType()
                    )
                ).build()
            ).execute()

            if (!response.isSuccessful) {
                response.close()
                throw Exception("fetchTokenInfo http_error_" + response.code)
            }

            val body = response.body?.string() ?: throw Exception("fetchTokenInfo body_is_null")

            val result = JSON.parseObject(body)

            val code = result.getIntValue("code")

            if (code != 0) {
                throw Exception("fetchTokenInfo code_is_" + code)
            }

            result.getJSONObject("result")
        }
    }

    /**
     * autoReconnect is written only when it is non-null, so the retry path leaves the SDK's own
     * default in place. skipDispatch is always set to true.
     */
    private fun prepareCore(autoReconnect: Boolean? = null) {
        val apiCall = ACGGamePaaSService.getCoreManager()
        val prepareObj = CGGamePrepareObj().apply {
            this.token = uid
            this.userId = uid
            this.gameSession = this@CloudGameViewModel.gameSession
            this.mixGameId = this@CloudGameViewModel.mixGameId
            this.extraParams = mapOf("skipDispatch" to true)
        }

        // A fixed bitrate from setBitrate takes precedence; otherwise self-adaptive bitrate is
        // enabled.
        bitrate?.let {
            prepareObj.bitrate = it
        } ?: let {
            prepareObj.bitrateSelfAdaption = true
        }

        autoReconnect?.let {
            prepareObj.autoReconnect = it
        }

        apiCall.prepare(prepareObj)
    }

    /**
     * Stores the value for later prepareCore calls and also pushes it, as a string, to the running
     * game's config.
     */
    fun setBitrate(bitrate: Long) {
        this.bitrate = bitrate
        val paramsObj = JSONObject()
        paramsObj["bitrate"] = bitrate.toString()
        ACGGamePaaSService.getInteractManager().setGamingConfig(paramsObj)
    }

    override fun onCleared() {
        ACGGamePaaSService.removeListener(cgListener)

        reportNetworkDelay()
        delayTracker.clear()
    }

    private fun reportNetworkDelay() {
        val sampleCount = delayTracker.sampleCount()

        // A summary needs at least 15 samples; with fewer, no report is sent.
        if (sampleCount >= 15) {
            val metrics = mutableMapOf<String, String>(
                "gSession" to gameSession,
                "count" to sampleCount.toString()
            )
            
            val avgDelay = delayTracker.average()
            val formattedAvgDelay = if (avgDelay != Double.NaN) {
                // Formats to one decimal with Locale.US so the separator is always a dot; for
                // example, 42.36 becomes 42.4.
                String.format(Locale.US, "%.1f", avgDelay)
            } else {
                "0"
            }

            // mid and pct90 are added only when percentiles returns a pair.
            delayTracker.percentiles()?.let { (mid, ninetieth) ->
                metrics["mid"] = mid.toString()
                metrics["pct90"] = ninetieth.toString()
            }
            metrics["avg"] = formattedAvgDelay
            metrics["hCount"] = delayTracker.highCount().toString()
            ArEventReporter.report("cgNetworkDelay", metrics)
        }
    }
}

/**
 * Listener callback kinds and SDK sub-codes that handleEvent matches, plus the CloudGameEvent
 * names published to observers.
 */
private const val EVENT_LISTENER_ON_WARN = "onWarning"
private const val EVENT_LISTENER_ON_INFO = "onInfo"
private const val EVENT_LISTENER_ON_ERROR = "onError"
private const val EVENT_LISTENER_ON_STATE = "onStateChange"
private const val EVENT_INITIAL = "game_initial"
private const val EVENT_STATE_INVALID_STATE = "403010"
private const val EVENT_STATE_CONNECT_ERROR = "403030"
private const val EVENT_STATE_TOKEN_TIMEOUT = "101033"
private const val EVENT_STATE_PREPARE_GAME_FINISHED = "201010"
private const val EVENT_STATE_TOKEN_REFRESH = "101034"
private const val EVENT_PREPARE_GAME_ERROR = "103010"
private const val EVENT_GAMING_PROCESS = "401020"
private const val EVENT_NETWORK_INFO = "2809000"
private const val EVENT_DELAY_INFO = "2701040"
private const val EVENT_GAMING = "2201010"
private const val GAME_QUEUE = "game_queue"
private const val GAME_QUEUE_FINISHED = "game_queue_finished"
private const val GAME_QUEUE_CANCELED = "game_queue_canceled"
