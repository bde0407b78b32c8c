/*
 * Loads a script package into a Unity engine and passes messages between the two. loadPackage
 * starts an engine-init timeout, a watchdog and a coroutine. That coroutine fetches package info,
 * downloads and installs the package when needed, loads resources, and then marks the package
 * ready. onEngineMessage receives engine callbacks and routes them. Two AtomicBoolean flags gate
 * reloadIfReady: one is set by that pipeline and one by the engine's onUnityReady message. Lua is
 * initialised only once both are set, whichever comes first. Every stage change goes through
 * updateState to the callback, and timings and failures are sent as "siref" statistics events.
 */
package com.beldanex.siref.v2

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.beldanex.siref.AppInfo
import com.beldanex.siref.EngineLoadState
import com.beldanex.siref.EngineFactories
import com.beldanex.siref.LogHub
import com.beldanex.siref.ModuleRegistry
import com.beldanex.siref.ScriptInvocation
import com.beldanex.siref.internal.EngineReporter
import com.beldanex.siref.internal.PackageInstaller
import com.beldanex.siref.internal.PackageStorage
import com.beldanex.siref.v3.MessageManager
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Tag used by every log line this loader writes.
 */
private const val TAG = "UnityEngineTag"

/**
 * Holds mutable load state that is written both from lifecycle coroutines on Dispatchers.Default
 * and from engine callbacks; only the two readiness flags are atomic.
 */
internal class EngineLoader2 internal constructor(
    val context: Context,
    val factory: EngineFactories,
    val callback: com.beldanex.siref.v2.EngineCallback?,
    val packageTimeout: Long,
    val messageManager: com.beldanex.siref.v3.MessageManager
) {

    // 引擎初始化超时标记
    private var initFailed: Boolean = false

    /**
     * Timer started by each loadPackage call; the previous one is cancelled first, and
     * onSceneReady cancels it once the scene is up.
     */
    private var watchdogJob: Job? = null

    /**
     * Exists only if the engine had not reported ready when loadPackage ran; onUnityReady cancels
     * it, otherwise after initTimeout it reports an engine init error.
     */
    private var unityInitTimeoutJob: Job? = null

    /**
     * The fetch, download, install and resource pipeline; it is launched only when context is a
     * LifecycleOwner, so it ends with that lifecycle.
     */
    private var loadPackageJob: Job? = null

    /**
     * Set by loadPackage; added as "pid" to every reported event and used as the folder name when
     * Lua is initialised.
     */
    private var packageId: String? = null

    // 为 true 时 Lua 初始化改为发送 Reload
    private var reloadPending: Boolean = false

    /**
     * Start of the whole load, taken in loadPackage; engine_init, the init timeout and the final
     * successful "end" event measure from it, while the pipeline coroutine keeps its own per-stage
     * timer.
     */
    private var startTime: Long = 0

    // lua_init事件的开始时间
    private var luaInitTime: Long = 0

    /**
     * Created on each onUnityReady from the factory's report config; stopReporter pauses it.
     */
    private var reporter: EngineReporter? = null

    /**
     * Makes stopReporter take effect at most once.
     */
    private var reportFinished: Boolean = false

    private var luaVerifyFailed = false

    /**
     * Together with packageReady, the two conditions reloadIfReady requires; either side may
     * finish first.
     */
    private val unityReady: AtomicBoolean = AtomicBoolean()

    private val packageReady: AtomicBoolean = AtomicBoolean()

    private val reloadSent: AtomicBoolean = AtomicBoolean()

    /**
     * Ten seconds, in milliseconds, for the engine to report onUnityReady after loadPackage.
     */
    private val initTimeout: Long = 10 * 1000

    /**
     * Collects script invocations for message types not handled in onEngineMessage; handed to the
     * callback at the start of loadPackage.
     */
    private val scriptQueue = ModuleRegistry()

    /**
     * Construction time in milliseconds.
     */
    var createTime = System.currentTimeMillis()

    /**
     * JSON text from the package installer; only its "signature" boolean is read, in
     * initLuaManager.
     */
    private var verifyConfig = ""

    /**
     * Result of fetchInfo; when false, the download and install steps are skipped and the final
     * event reports need_download "0".
     */
    private var checkVersion = true

    /**
     * Last state passed to updateState; the watchdog compares against it.
     */
    private var state = com.beldanex.siref.EngineLoadState.FETCH_PACKAGE_INFO_START

    /**
     * Lets the load_scene and successful "end" events go out only for the first scene-ready
     * message.
     */
    private var firstSceneReady = true

    /**
     * Sent as "key" in the Lua Init message whenever signature checking is on.
     */
    private val signatureKey =
        "BgIAAACkAABSU0ExAAQAAAEAAQA1lU94k6kKldimotgo5fRhBqBmGM6GglVjeNDU4EWlATDHGvHc+QtTm3oEsBxoLRKe6vdNTb5ex3zi8pMKdkCqovQofqSnhGI/7y+sVMIlUcKLJ9Yfj/ZKIBUSFB+2JaKG4vRVdS5cOfgNEj0TFpflHl3mDVqAYnUQz1Hr/ub/kQ=="
    /**
     * Package id for which signature checking defaults to off when verifyConfig does not decide
     * it.
     */
    private val unsignedPackageId = "666662"

    /**
     * Logs, stores and forwards every state change to the callback if one is set; it runs on
     * whatever thread the calling step uses.
     */
    private fun updateState(state: com.beldanex.siref.EngineLoadState, msg: String? = null) {
        com.beldanex.siref.LogHub.info(TAG, "current state: $state, msg: $msg")
        this.state = state
        callback?.onEngineLoadStateChanged(state, msg)
    }

    /**
     * Repeated calls after the first do nothing, even if the reporter was null at that time.
     */
    fun stopReporter() {
        if (reportFinished) {
            return
        }
        reporter?.pause()
        reportFinished = true
    }

    /**
     * Builds the event map from only the non-empty arguments plus the current package id; e.g.
     * type "end", code "0", tc "1200" gives {type=end, code=0, tc=1200, pid=...} in that order.
     */
    private fun reportEvent(
        lodId: String,
        bizType: String?,
        type: String = "",
        code: String = "",
        tc: String = "",
        message: String = "",
        storage: String = "",
        needDownload: String = "",
        extra: String = "",
        isEngineReady: String = ""
    ) {
        val params: MutableList<Pair<String, String>> = mutableListOf()
        if (type.isNotEmpty()) {
            params.add("type" to type)
        }
        if (code.isNotEmpty()) {
            params.add("code" to code)
        }
        if (tc.isNotEmpty()) {
            params.add("tc" to tc)
        }
        if (message.isNotEmpty()) {
            params.add("message" to message)
        }
        if (storage.isNotEmpty()) {
            params.add("storage" to storage)
        }
        if (needDownload.isNotEmpty()) {
            params.add("need_download" to needDownload)
        }
        if (isEngineReady.isNotEmpty()) {
            params.add("is_engine_ready" to isEngineReady)
        }
        if (!packageId.isNullOrEmpty()) {
            params.add("pid" to packageId!!)
        }

        val sendData = params.toMap()
        // 过滤取消时产生的错误上报
        if (message.contains("JobCancellationException")) {
            com.beldanex.siref.LogHub.info(TAG, "ignore cancel error event: lodId=$lodId, params=$sendData, bizType=$bizType")
            return
        }
        // Pipeline steps cancelled inside runCatching reach here with a message naming
        // JobCancellationException, so those returned above and are not counted as errors.
        com.beldanex.siref.LogHub.statistics().event(lodId, bizType, sendData)
    }

    /**
     * Fixed type and method pairs update readiness or state; UnityLog and DebugLog go to logging;
     * any other message becomes a script invocation.
     */
    internal fun onEngineMessage(type: String, method: String, data: String) {
        if (type == "Engine" && method == "onUnityReady") {
            // SDK统一管理Unity引擎状态，提前定义的类型
            onUnityReady()
        } else if (type == "SceneManager" && method == "onReady") {
            // SDK统一管理场景状态，提前定义的类型
            onSceneReady()
        } else if (type == "ARRecord" && method == "IdentificationPlane") {
            // 识别到平面
            updateState(com.beldanex.siref.EngineLoadState.IDENTIFICATION_PLANE)
        } else if (type == "ARRecord" && method == "ARDetecting") {
            // AR 检测中
            updateState(com.beldanex.siref.EngineLoadState.AR_DETECTING)
        } else if (type == "LuaManager" && method == "OnVerifySignatureError") {
            // Stays empty if data cannot be parsed, and becomes "null" when the path key is
            // absent.
            var params = ""
            try {
                params = "${JSON.parseObject(data).get("path")}"
            } catch (ex: Throwable) {
            }
            com.beldanex.siref.LogHub.info(TAG, "OnVerifySignatureError $params")
            reportEvent(
                "siref",
                null,
                type = "lua_signature_error",
                code = "lua_signature_error",
                message = params
            )
            // The failing path is passed as the state message so the callback receives it.
            updateState(com.beldanex.siref.EngineLoadState.VERIFY_LUA_ERROR, params)
            luaVerifyFailed = true
        } else if (type == "UnityLog") {
            // For UnityLog the JSON payload arrives in the method argument, not in data; an
            // unparsable payload becomes an empty object, so logId is null and no parameters are
            // sent.
            val json = runCatching {
                JSON.parseObject(method)
            }.getOrNull() ?: JSONObject()
            val logId = json.getString("logId")
            val params = mutableMapOf<String, String>()
            try {
                // Every key except logId becomes a string parameter, e.g. {"logId":"x","cost":12}
                // gives event x with {cost=12}.
                json.innerMap?.forEach { (k, v) ->
                    if (k != "logId") {
                        params[k] = "$v"
                    }
                }
            } catch (ex: Throwable) {
            }
            com.beldanex.siref.LogHub.statistics().event(logId, null, params)
        } else if (type == "DebugLog") {
            // The method argument is used as the log tag and data as the text.
            com.beldanex.siref.LogHub.info(method, data)
        } else {
            // The invocation carries a reply function that sends back through messageManager; it
            // waits in scriptQueue.
            val invocation = com.beldanex.siref.ScriptInvocation(type, method, data) { t, m, d -> messageManager.send(t, m, d) }
            scriptQueue.enqueue(invocation)
        }
    }

    /**
     * Wraps type, method and data in one JSON object and delivers it to
     * LuaManager.OnNativeMessage.
     */
    internal fun sendNativeMessage(type: String, method: String, data: String) {
        // 新消息体
        val call = org.json.JSONObject()
        call.put("type", type)
        call.put("method", method)
        call.put("data", data)
        messageManager.send("LuaManager", "OnNativeMessage", call.toString())
    }

    /**
     * Returns at once while the work continues in coroutines; none of the three jobs start if
     * context is not a LifecycleOwner.
     */
    fun loadPackage(pid: String) {
        updateState(com.beldanex.siref.EngineLoadState.LOAD_PACKAGE_START)
        com.beldanex.siref.LogHub.info(TAG, "loadPackage $pid")
        packageId = pid
        com.beldanex.siref.LogHub.info(TAG, "onBuildScriptRegistry")
        // Runs before any job is launched, so the callback can fill scriptQueue before the
        // pipeline starts.
        callback?.registerModules(scriptQueue)

        // 引擎初始化超时机制
        startTime = System.currentTimeMillis()
        reportEvent("siref", null, type = "start")
        // No timeout is armed when the engine has already reported ready.
        if (!unityReady.get()) {
            val lifecycle = context as? LifecycleOwner
            // After 10 s without onUnityReady it sets INIT_ENGINE_ERROR and reports
            // engine_init_error with tc measured from startTime.
            unityInitTimeoutJob = lifecycle?.lifecycleScope?.launch(Dispatchers.Default) {
                delay(initTimeout)
                com.beldanex.siref.LogHub.info(TAG, "unity_init timeout")
                updateState(com.beldanex.siref.EngineLoadState.INIT_ENGINE_ERROR)
                reportEvent(
                    "siref",
                    null,
                    type = "end",
                    code = "engine_init_error",
                    tc = "${System.currentTimeMillis() - startTime}"
                )
                initFailed = true
            }
        }

        // 开启看门狗，不影响正常加载流程
        watchdogJob?.cancel()
        val lifecycleOwner = context as? LifecycleOwner
        // Only logs a warning after packageTimeout unless the state at that moment is
        // INSTALL_FINISHED; it never stops the load.
        watchdogJob = lifecycleOwner?.lifecycleScope?.launch {
            delay(packageTimeout)
            if (state == com.beldanex.siref.EngineLoadState.INSTALL_FINISHED) return@launch
            com.beldanex.siref.LogHub.warn(TAG, "loadPackage timeout")
        }

        updateState(com.beldanex.siref.EngineLoadState.FETCH_PACKAGE_INFO_START)
        // 更新为错误状态后抛出异常，终止加载
        val throwError: (com.beldanex.siref.EngineLoadState, Throwable) -> Unit = { status, throwable ->
            updateState(status)
            throw LoaderException("${status.name.lowercase(Locale.ROOT)}, ${throwable.message}", throwable.cause)
        }
        val packageInfoContext = context as? LifecycleOwner
        // LoadErrorHandler receives the LoaderException that throwError raises, so a failed stage
        // ends the coroutine with a warning log after its error state and event were sent.
        loadPackageJob?.cancel()
        loadPackageJob = packageInfoContext?.lifecycleScope?.launch(Dispatchers.Default + LoadErrorHandler()) {
            // Shadows the field and is reset before each stage, so each event's tc covers only
            // that stage.
            var startTime = System.currentTimeMillis()
            val pi = PackageInstaller(context, pid, factory)
            // throwError throws out of onFailure, so onSuccess runs only when fetchInfo succeeded.
            runCatching { pi.fetchInfo() }.onFailure {
                reportEvent(
                    "siref",
                    null,
                    type = "end",
                    code = "fetch_package_info_error",
                    tc = "${System.currentTimeMillis() - startTime}",
                    message = "$it"
                )
                // 下面方法会抛出异常
                throwError(com.beldanex.siref.EngineLoadState.FETCH_PACKAGE_INFO_ERROR, it)
            }.onSuccess { checkVersion = it }
            verifyConfig = pi.verifyConfig()
            com.beldanex.siref.LogHub.info(TAG, "checkVersion=$checkVersion")
            if (checkVersion) {
                // 下载当前版本，如果本地已存在则跳过下载与安装
                startTime = System.currentTimeMillis()
                // A package already present skips the download; a cancellation seen by
                // ensureActive is caught here too and ends in DOWNLOAD_ERROR, with its event
                // filtered out in reportEvent.
                runCatching {
                    val isExists = pi.isPresent()
                    com.beldanex.siref.LogHub.info(TAG, "isExists=$isExists")
                    if (!isExists) {
                        com.beldanex.siref.LogHub.info(TAG, "continue download: $isActive")
                        ensureActive()

                        updateState(com.beldanex.siref.EngineLoadState.DOWNLOAD_START)
                        // Each progress value reaches the callback as the text of a DOWNLOADING
                        // state.
                        pi.download {
                            updateState(com.beldanex.siref.EngineLoadState.DOWNLOADING, it.toString())
                        }
                        reportEvent(
                            "siref",
                            null,
                            type = "download_package",
                            tc = "${System.currentTimeMillis() - startTime}"
                        )
                    }
                }.onFailure {
                    reportEvent(
                        "siref",
                        null,
                        type = "end",
                        code = "download_package_error",
                        tc = "${System.currentTimeMillis() - startTime}",
                        message = "$it",
                        storage = "${PackageStorage.usage(context, PackageStorage.rootDir(context))}"
                    )
                    throwError(com.beldanex.siref.EngineLoadState.DOWNLOAD_ERROR, it)
                }

                // 安装前再次检查本地是否存在
                startTime = System.currentTimeMillis()
                runCatching {
                    // When this second check finds the package, install is skipped but
                    // install_package is still reported with the time of the check.
                    val isInstalled = pi.isPresent()
                    com.beldanex.siref.LogHub.info(TAG, "isInstalled=$isInstalled")
                    if (!isInstalled) {
                        com.beldanex.siref.LogHub.info(TAG, "continue install: $isActive")
                        ensureActive()

                        // NonCancellable keeps a started install and its INSTALL_START and
                        // INSTALL_FINISHED updates from being cut off by cancelling
                        // loadPackageJob.
                        withContext(NonCancellable) {
                            updateState(com.beldanex.siref.EngineLoadState.INSTALL_START)
                            pi.install()
                            updateState(com.beldanex.siref.EngineLoadState.INSTALL_FINISHED)
                        }
                    }
                    reportEvent(
                        "siref",
                        null,
                        type = "install_package",
                        tc = "${System.currentTimeMillis() - startTime}"
                    )
                }.onFailure {
                    reportEvent(
                        "siref",
                        null,
                        type = "end",
                        code = "install_package_error",
                        tc = "${System.currentTimeMillis() - startTime}",
                        message = "$it",
                        storage = "${PackageStorage.usage(context, PackageStorage.rootDir(context))}"
                    )
                    throwError(com.beldanex.siref.EngineLoadState.INSTALL_ERROR, it)
                }
            }

            // 加载全局资源文件
            com.beldanex.siref.LogHub.info(TAG, "continue loadResource: $isActive")
            // This ensureActive is outside runCatching, so a cancellation here ends the coroutine
            // without an error state or event.
            ensureActive()

            updateState(com.beldanex.siref.EngineLoadState.LOAD_RESOURCE_START)
            startTime = System.currentTimeMillis()
            runCatching {
                // Resource loading is delegated to the callback; with no callback the stage
                // finishes at once.
                callback?.onLoadResource(pid)
                reportEvent(
                    "siref",
                    null,
                    type = "load_resource",
                    tc = "${System.currentTimeMillis() - startTime}"
                )
                updateState(com.beldanex.siref.EngineLoadState.LOAD_RESOURCE_FINISHED)
            }.onFailure {
                reportEvent(
                    "siref",
                    null,
                    type = "end",
                    code = "load_resource_error",
                    tc = "${System.currentTimeMillis() - startTime}",
                    message = "$it"
                )
                throwError(com.beldanex.siref.EngineLoadState.LOAD_RESOURCE_ERROR, it)
            }
            com.beldanex.siref.LogHub.info(TAG, "continue package ready: $isActive")
            // Last cancellation point before the package is marked ready.
            ensureActive()
            onPackageReady()
        }
    }

    /**
     * Sends either a Reload or a full Init; reloadPending is cleared after one reload, so the next
     * call initialises in full.
     */
    private fun initLuaManager(pid: String) {
        com.beldanex.siref.LogHub.info(TAG, "luaManagerInit, pid=$pid, isReload=$reloadPending")
        // Start point for the load_scene timing reported in onSceneReady.
        luaInitTime = System.currentTimeMillis()
        if (reloadPending) {
            sendNativeMessage("NativeMessageManager", "Reload", "")
            reloadPending = false
        } else {
            reportEvent("siref", null, type = "lua_init")
            val data = org.json.JSONObject()
            // The scripts folder is the package root plus pid, e.g. pid "100" gives
            // "<root>/100/Scripts".
            data.put("path", PackageStorage.rootDir(context).absoluteFile.toString() + "/$pid/Scripts")
            // 是否校验lua文件签名
            var verifySignature: Boolean? = null
            try {
                verifySignature = JSON.parseObject(verifyConfig).getBoolean("signature")
            } catch (ex: Throwable) {
            }
            // When verifyConfig cannot be parsed or lacks a boolean "signature", checking is on
            // for every package except unsignedPackageId.
            if (verifySignature == null) {
                verifySignature = pid != unsignedPackageId
            }
            com.beldanex.siref.LogHub.info(TAG, "verify signature $verifySignature")
            if (verifySignature == true) {
                data.put("key", signatureKey)
            }
            data.put("appVersion", com.beldanex.siref.AppInfo.versionName(context))
            updateState(com.beldanex.siref.EngineLoadState.LUA_INIT)
            messageManager.send("LuaManager", "Init", data.toString())
        }
    }

    /**
     * Called at the end of the pipeline, on Dispatchers.Default.
     */
    private fun onPackageReady() {
        com.beldanex.siref.LogHub.info(TAG, "onPackageReady, isUnityReady=${unityReady.get()}, ${Thread.currentThread().name}")
        reloadSent.set(false)
        packageReady.set(true)
        reloadIfReady()
    }

    private fun onSceneReady() {
        if (firstSceneReady) {
            firstSceneReady = false
            reportEvent(
                "siref",
                null,
                type = "load_scene",
                tc = "${System.currentTimeMillis() - luaInitTime}"
            )
            // Reports whether fetchInfo chose the download and install path, not whether a
            // download actually happened.
            val needDownload = if (checkVersion) "1" else "0"
            reportEvent(
                "siref",
                null,
                type = "end",
                code = "0",
                tc = "${System.currentTimeMillis() - startTime}",
                needDownload = needDownload
            )
        }
        com.beldanex.siref.LogHub.info(TAG, "onSceneReady")
        val lifecycle = context as? LifecycleOwner
        // The watchdog cancel and SCENE_READY are posted to the main thread; Main.immediate runs
        // them at once when already there.
        lifecycle?.lifecycleScope?.launch(Dispatchers.Main.immediate) {
            watchdogJob?.cancel()
            updateState(com.beldanex.siref.EngineLoadState.SCENE_READY)
        }
    }

    /**
     * engine_init timing is measured from the startTime set by loadPackage.
     */
    private fun onUnityReady() {
        com.beldanex.siref.LogHub.info(TAG, "onUnityReady ${Thread.currentThread().name}")
        reloadSent.set(false)
        unityReady.set(true)
        // 进入此方法代表unity初始化成功，取消初始化超时定时器
        if (unityInitTimeoutJob?.isActive == true) {
            unityInitTimeoutJob?.cancel()
            unityInitTimeoutJob = null
            com.beldanex.siref.LogHub.info(TAG, "cancel upload unity_init timeout event")
        }

        reportEvent(
            "siref",
            null,
            type = "engine_init",
            tc = "${System.currentTimeMillis() - startTime}"
        )
        updateState(com.beldanex.siref.EngineLoadState.INIT_ENGINE_FINISHED)
        reloadIfReady()
        // A new reporter replaces the old one on every onUnityReady.
        reporter = EngineReporter(factory.reporter())

    }

    /**
     * Only the second of onPackageReady and onUnityReady passes this check; e.g. if the engine is
     * ready first it returns here, and the later package-ready call sends INSIGHT_RELOAD and
     * initialises Lua.
     */
    private fun reloadIfReady() {
        if (!packageReady.get() || !unityReady.get() || !reloadSent.compareAndSet(false, true)) return
        // 发送 Application 生命周期事件
        messageManager.send("LifeCycle", "INSIGHT_RELOAD", "")
        // 判断是reload还是完全重启
        initLuaManager(packageId ?: "")
    }

    /**
     * Only logs; as the handler of loadPackageJob it ends a thrown LoaderException in a warning
     * instead of leaving it uncaught.
     */
    class LoadErrorHandler : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            com.beldanex.siref.LogHub.warn(TAG, "loadPackage error: $exception")
        }
    }
}
