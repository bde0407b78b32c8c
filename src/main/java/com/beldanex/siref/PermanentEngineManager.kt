/*
 * Keeps an engine warmed up in a separate service process so it is ready before it is needed.
 * start() records the host and launches the service, and startPermanentService builds the
 * EngineBridge. The bridge's callbacks arrive through messageManager and drive two ReusableState
 * machines, one for the process and one for the engine. Their listeners chain the steps: a
 * connected process leads to surface attachment in initUnity, and a ready engine notifies the
 * registered DisposeStateListener. Failures retry until a counter reaches 3, and then
 * degradeKeepAlive switches the feature off and asks the process to shut down.
 */
package com.beldanex.siref

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.SurfaceTexture
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.view.Surface
import android.view.TextureView
import android.view.ViewGroup
import com.beldanex.siref.internal.EngineAIDLService
import com.beldanex.siref.internal.EngineBridge
import com.beldanex.siref.v3.DisposeStateListener
import com.beldanex.siref.v3.MessageManager
import com.beldanex.siref.v3.ReusableState
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * unity 预热管理器
 */
@SuppressLint("StaticFieldLeak")
object PermanentEngineManager {
    /**
     * 引入这个库的宿主 application
     */
    private var application: Application? = null
    // 调用方持有控制器（restartEngineProcess / exitProcess / initUnity 内部持有 bridge）
    // 不做锁定
    @SuppressLint("StaticFieldLeak")
    private var engineBridge: EngineBridge? = null

    // 持有住宿主 surface，避免被 gc
    // 不做锁定
    private var surface: Surface? = null

    /**
     * initUnity calls this only when the mode is not "2" and no surface exists yet. Returning null
     * makes that attempt end with unity state 2.
     */
    private var homeActivityCallback: (() -> Activity?)? = null
    // unity 预热控制开关
    // 不做锁定
    private var keepAliveEnabled: Boolean = false

    // unity 预热完成的监听
    // 不做锁定
    private var stateListener: WeakReference<DisposeStateListener>? = null

    // 外部注册的消息接收者
    private val receivers = CopyOnWriteArrayList<(String, String, String) -> Unit>()

    /**
     * messageManager invokes receivers for every message except the EGL allocation error, and it
     * does so before the isEnabled check, so receivers keep getting messages after keep-alive is
     * degraded. The copy-on-write list allows adds and removes during a dispatch.
     */
    fun addReceiver(receiver: (String, String, String) -> Unit) { receivers.add(receiver) }
    fun removeReceiver(receiver: (String, String, String) -> Unit) { receivers.remove(receiver) }

    // 清理积攒的 receiver
    private fun clearReceivers() {
        receivers.clear()
    }

    /**
     * unity 预热状态管理
     */
    // 进程状态管理
    private val processState: ReusableState by lazy {
        // Being lazy, this is first built after processListener below is initialised. application
        // must be set by start() before the first access, or ReusableState receives null.
        ReusableState(application, "permanent-process").apply {
            setListener(processListener)
        }
    }
    // 进程状态管理 listener
    private val processListener = object : DisposeStateListener {
        // Code 1 comes from "onUnityProcessConnect". Code 2 comes from a disconnect or from an
        // exception in startPermanentService. Other codes are ignored.
        override fun onStateChanged(code: Int) {
            when (code) {
                // Once the process is connected, the engine is prepared inside it. The
                // "process_end" stage is recorded only the first time.
                1 -> {
                    recordStage("process_end", "0")
                    initUnityWithRetry()
                }
                // Adding "unity_end" to stages makes recordStage skip that stage later, so a chain
                // whose process failed is not also reported as an engine result.
                2 -> {
                    recordStage("process_end", "1005")
                    stages.add("unity_end")
                    // 进程失败，unity 必然链路失败，先不管 unity 的报错，直接走到进程状态即可
                    processRetryCount++
                    logEvent("state_error, process retry num: $processRetryCount")
                    // Example: the first two failures give counts 1 and 2 and restart the service,
                    // while the third reaches 3 and degrades instead. Nothing in this object sets
                    // the count back to zero, and only ACTIVE_DESTROY lowers it.
                    if (processRetryCount >= 3) {
                        degradeKeepAlive()
                    } else {
                        // The old bridge is released and nulled before the restart, so
                        // attachSurface and the shutdown calls only log until
                        // startPermanentService assigns a new one.
                        clearReceivers()
                        // 进程断开，销毁 bridge
                        engineBridge?.release(application)
                        engineBridge = null
                        // unity 预热状态逻辑补充，进程失败，unity 状态设置为 null，否则链路不适合重走了
                        unityState.setState(3)
                        startProcessWithRetry()
                    }
                }
            }
        }
    }
    // Unity 状态管理
    private val unityState: ReusableState by lazy {
        ReusableState(application, "permanent-unity").apply {
            setListener(unityListener)
        }
    }
    // unity 状态管理 listener
    private val unityListener = object : DisposeStateListener {
        // Code 1 comes from "onUnityReady". Code 2 comes from initUnity when no surface or host
        // activity could be obtained. Code 0, set before each attempt and on ON_PAUSE, is ignored
        // here.
        override fun onStateChanged(code: Int) {
            when (code) {
                1 -> {
                    recordStage("unity_end", "0")
                    logEvent("unity 预热完成")
                    // 通知业务 unity 已经预热完成
                    LogHub.logger.debug("UnityEngineTag", "listener: $stateListener")
                    // With no listener, or with a collected referent, get() yields null, the safe
                    // call returns null and the run block clears the field. Otherwise the listener
                    // receives code 1.
                    stateListener?.get().let {
                        it?.onStateChanged(code)
                    } ?: run {
                        stateListener = null
                    }
                }
                2 -> {
                    recordStage("unity_end", "1005")
                    unityRetryCount++
                    logEvent("state_error, unity retry num: $unityRetryCount, surfaceInHomeActivity=$surface, homeActivityCallback=$homeActivityCallback, mode=$initUnityMode")
                    // The third engine failure degrades the feature, and the return skips the
                    // retry. Retries reuse the same process, so only this counter grows.
                    if (unityRetryCount >= 3) {
                        degradeKeepAlive()
                        return
                    }
                    // 失败之后不用开启新的进程
                    initUnityWithRetry()
                }
            }
        }
    }

    // 是否 unload 的状态获取
    private var unloaded: Boolean = true

    // unity 监听
    val messageManager = MessageManager().apply {
        addListener { type, method, data ->
            if (method.contains("EGL failed to allocate resources for the requested operation")) {
                return@addListener
            }
            // push 出去
            receivers.forEach {
                it.invoke(type, method, data)
            }
            // After degradeKeepAlive clears keepAliveEnabled, connect, ready and unload messages
            // no longer touch either state machine, so no further retries start.
            if (!isEnabled()) {
                return@addListener
            }
            if (type == "DebugLog") {
                LogHub.logger.debug(method, data)
            } else if (type == "ErrorLog") {
                LogHub.logger.error(method, data)
            }
            when (method) {
                // 服务端进程连接成功
                "onUnityProcessConnect" -> {
                    processState.setState(1)
                    LogHub.logger.debug("UnityEngineTag", "unity process connect")
                }
                // 服务端进程断开
                "onUnityProcessDisconnect" -> {
                    LogHub.logger.debug("UnityEngineTag", "unity process disconnect")
                    // 标记当前的进程状态为失败
                    processState.setState(2)
                }
                // 服务端 unity 创建完成
                "onUnityReady" -> {
                    // 置空，预留给 unity surface 使用
                    attachSurface(null)
                    // The warm-up surface is detached before the engine is marked ready. The
                    // surface field itself is kept for later attempts.
                    unityState.setState(1)
                }
                // 服务端 unity 被 unload 之后，surface 置空并重新预热
                "unloadEnd" -> {
                    LogHub.logger.debug("UnityEngineTag", "unity 被 unload 了, setSurface null")
                    // After an unload, a new preparation starts at once, which sets unity state 0
                    // and attaches the kept surface again.
                    attachSurface(null)
                    initUnityWithRetry()
                }
                // unity 主动关闭
                "ACTIVE_DESTROY" -> {
                    // 主动结束之后需要恢复计数器
                    if (processState.isActive()) {
                        // The disconnect that follows this shutdown increments processRetryCount
                        // through processListener. Lowering it here keeps a deliberate shutdown
                        // from counting as a failure.
                        processRetryCount--
                    }
                    if (engineBridge != null) {
                        engineBridge?.sendMessage("LifeCycle", "ON_DESTROY", "")
                    } else {
                        LogHub.logger.debug("UnityEngineTag", "bridge is null")
                    }
                    logEvent("ACTIVE_DESTROY 主动 kill 进程")
                }
            }
        }
    }

    /**
     * unity 桥接管理
     */
    // 标记正在预热中的 unity 方式
    private var initUnityMode = "2"
    // bridge 重连
    fun restartEngineProcess() {
        // unloaded starts as true. An "Init" message clears it, and a non-empty ON_PAUSE sets it
        // again, so the process is told to shut down only when an Init was not followed by such an
        // unload.
        if (unloaded) {
            return
        }
        LogHub.logger.debug("UnityEngineTag", "建立新连接前发现之前未 unload，非法状态，重启进程")
        if (engineBridge != null) {
            engineBridge?.sendMessage("LifeCycle", "ON_DESTROY", "")
        } else {
            LogHub.logger.debug("UnityEngineTag", "bridge is null")
        }
    }

    // 关闭
    fun exitProcess() {
        logEvent("exitNow")
        val m = engineBridge
        if (m != null) {
            m.sendMessage("LifeCycle", "ON_DESTROY", "")
        } else {
            LogHub.logger.debug("UnityEngineTag", "bridge is null")
        }
    }

    // 获取进程通信的 messenger
    fun serviceMessenger(): Messenger? {
        // Returns the bridge's messenger only when both the bridge and the messenger exist.
        // Otherwise it falls through and returns null, logging both lines if just the messenger
        // was missing.
        engineBridge?.let {
            val res = it.getUnityMessenger()
            if (res == null) {
                LogHub.logger.debug("UnityEngineTag", "getMessenger2UnityProcess bridge.getServiceMessenger is null")
            }
            res?.let { msg ->
                return msg
            }
        }
        LogHub.logger.debug("UnityEngineTag", "getMessenger2UnityProcess bridge is null")
        return null
    }

    // 转发消息到 unity 进程，同时根据消息同步 unload 状态
    @Throws(RemoteException::class)
    fun sendMessage(message: Message) {
        // Any exception from reading the bundle is swallowed, so the message is still forwarded
        // below.
        runCatching {
            message.data.getString("type")
            // A missing method gives the text "null". Missing data gives an empty string, which
            // does not count as non-empty on ON_PAUSE.
            val method = message.data.getString("method").toString()
            val data = message.data.getString("data").orEmpty()
            // The state is updated before the message goes out. ON_PAUSE with data marks the
            // engine unloaded and resets unity state to 0. "Init" marks it loaded, which is what
            // restartEngineProcess checks.
            if (method == "ON_PAUSE") {
                if (data.isNotEmpty()) {
                    LogHub.logger.debug("UnityEngineTag", "即将要unload，unity 状态先改变")
                    unloaded = true
                    unityState.setState(0)
                }
            } else if (method == "Init") {
                LogHub.logger.debug("UnityEngineTag", "LuaManager Init, isUnload 置为 false")
                unloaded = false
            }
        }
        // With no messenger the message is dropped. A RemoteException from send reaches the
        // caller.
        serviceMessenger()?.send(message)
    }


    /**
     * unity 预热管理
     */
    // 启用 unity 保活机制，同时准备好 unity 预热的 activity
    fun start(application: Application, homeActivityCallback: () -> Activity?) {
        this.application = application
        this.homeActivityCallback = homeActivityCallback
        this.keepAliveEnabled = true
        recordStage("start", "0")
        // The process is started only when processState reports ready. Otherwise start() just
        // enables the feature and records "start".
        if (processState.isReady()) {
            startProcessWithRetry()
        }
    }
    // 尝试开始预热过程
    private fun initUnityWithRetry() {
        if (!isEnabled()) {
            LogHub.logger.debug("UnityEngineTag", "not enable, skip initUnityWithRetry")
            return
        }
        // Runs on the Default dispatcher and sets the state to 0 before every attempt.
        GlobalScope.launch(Dispatchers.Default) {
            // 启动预热过程
            LogHub.logger.debug("UnityEngineTag", "initUnityWithRetry")
            unityState.setState(0)
            initUnity()
        }
    }
    private fun initUnity() {
        // Mode "2", the default, uses an offscreen Surface and needs no activity. Any other value
        // from setInitUnityMode uses a TextureView in the home activity.
        if (initUnityMode == "2") {
            if (surface == null) {
                try {
                    // The surface is created once and kept, so later attempts and unloads reuse
                    // it. If construction throws, the check below sets state 2 and unityListener
                    // retries.
                    surface = Surface(SurfaceTexture(0))
                    logEvent("创建 Surface 成功 $surface, $engineBridge, mode=$initUnityMode")
                } catch (e: Throwable) {
                    logEvent("创建 Surface 失败 $engineBridge, mode=$initUnityMode, e=$e")
                }
            }
            if (surface != null) {
                attachSurface(surface!!)
            } else {
                logEvent("initUnity error, mode=$initUnityMode")
                unityState.setState(2)
            }
        } else {
            if (surface != null) {
                logEvent("已经有 Surface，直接初始化 $surface, $engineBridge")
                attachSurface(surface)
            } else {
                // A 1x1 TextureView is added to the decor view. The surface is attached later, in
                // TextureListener.onSurfaceTextureAvailable, not during this call.
                val homeActivity = (homeActivityCallback?.invoke())
                if (homeActivity != null) {
                    logEvent("get homeActivity=$homeActivity")
                    homeActivity.runOnUiThread {
                        val vv = TextureView(homeActivity)
                        vv.surfaceTextureListener = TextureListener()
                        val decorView = homeActivity.window.decorView
                        if (decorView is ViewGroup) {
                            logEvent("$homeActivity addView")
                            decorView.addView(vv, ViewGroup.LayoutParams(1, 1))
                        } else {
                            logEvent("get homeActivity error")
                            unityState.setState(2)
                        }
                    }
                } else {
                    logEvent("get homeActivity error")
                    unityState.setState(2)
                }
            }
        }
    }
    // 设置创建 unity surface 的方式
    fun setInitUnityMode(value: String?) {
        if (!value.isNullOrEmpty()) {
            logEvent("setInitUnityMode:$value")
            initUnityMode = value
        }
    }
    // 将 surface 给到 unity 容器
    private fun attachSurface(surface: Surface?) {
        // With no bridge the surface is not delivered and nothing retries from here. A null
        // argument detaches the current surface.
        if (engineBridge == null) {
            LogHub.logger.debug("UnityEngineTag", "bridge is null")
        } else {
            engineBridge?.updateSurface(surface)
        }
    }
    // 设置 unity 预热完成的监听
    fun setStateListener(listener: DisposeStateListener?) {
        // The reference is weak, so this object does not keep the listener alive.
        stateListener = if (listener == null) null else WeakReference(listener)
    }
    // 宿主上下文是否可以启动预热逻辑
    fun hasApplication() = application != null
    // 这个库的私有逻辑是否可以启动
    fun isEnabled() = hasApplication() && keepAliveEnabled
    // 获取 unity 预热是否已经成功
    fun isUnityReady() = unityState.isActive()


    /**
     * 进程重连机制
     */
    // 进程重连机制参数
    private var processRetryCount = 0
    private var unityRetryCount = 0
    // 尝试开始唤醒进程的过程
    private fun startProcessWithRetry() {
        if (!isEnabled()) {
            LogHub.logger.debug("UnityEngineTag", "not enable, skip startProcessWithRetry")
            return
        }
        // 尝试重新准备当前链路
        LogHub.logger.debug("UnityEngineTag", "startProcessWithRetry")
        startPermanentService(application)
    }
    // 降级常规 unity 启动模式
    private fun degradeKeepAlive() {
        // The switch is cleared below, so a second limit hit returns here until start() runs
        // again. The event's mode is "0" when the engine counter hit the limit and "1" when the
        // process counter did.
        if (!keepAliveEnabled) {
            return
        }
        // 打点记录降级模式
        LogHub.logger.analytics().event(
            "unity_keep_alive_degrade",
            "fensiliSpace",
            mapOf("mode" to if (unityRetryCount >= 3) "0" else "1"),
        )
        logEvent("达到重试上限，kill 进程降级普通模式")
        // 关闭开关
        keepAliveEnabled = false
        // kill 掉进程
        if (engineBridge != null) {
            engineBridge?.sendMessage("LifeCycle", "ON_DESTROY", "")
        } else {
            LogHub.logger.debug("UnityEngineTag", "bridge is null")
        }
    }

    /**
     * 保活日志打点管理
     */
    // 记录唯一性变量，每一个步骤只允许记录一次
    private val stages = mutableSetOf<String>()
    // 记录当前链路的起始时间
    private var stageStartTime = 0L
    // 记录调用链中每个阶段的打点数据
    private fun recordStage(name: String, code: String, ) {
        // 如果已经记录了，直接返回
        if (stages.contains(name)) {
            // Each stage name is reported once, and tc is the time since the previous recorded
            // stage. Example: "start" at t=1000 and "process_end" at t=1350 give tc "350". For the
            // first stage stageStartTime is still 0, so tc equals the current epoch milliseconds.
            return
        }
        // 如果没有记录，就走记录流程
        // 打点记录业务时间
        LogHub.logger.analytics().event(
            "unity_keep_alive_init",
            "fensiliSpace",
            mapOf(
                "stage" to name,
                "code" to code,
                "tc" to "${System.currentTimeMillis() - stageStartTime}",
                "mode" to initUnityMode
            ),
        )
        // 记录 1 次
        stages.add(name)
        // 刷新时间
        stageStartTime = System.currentTimeMillis()
    }

    // 保活日志上报
    private fun logEvent(msg: String) {
        LogHub.logger.analytics().event(
            "unity_keep_alive_log",
            "fensiliSpace",
            mapOf("msg" to msg),
        )
    }

    // unity surface 预设容器
    class TextureListener: TextureView.SurfaceTextureListener  {
        override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
            // The new Surface is stored in the shared field, so the next initUnity reuses it
            // instead of adding another TextureView.
            PermanentEngineManager.surface = Surface(surface)
            logEvent("创建 Surface 成功 $surface, $engineBridge")
            attachSurface(PermanentEngineManager.surface)
        }

        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) { }

        /**
         * Returning false tells the TextureView not to release the SurfaceTexture, so the stored
         * Surface outlives the view.
         */
        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
            return false
        }

        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) { }
    }


    /**
     * unity 保活机制组装逻辑
     */
    // 启动引擎保活服务并绑定
    fun startPermanentService(application: Application?) {
        // startService is issued on every call, but a bridge is created only when processState is
        // not active, so repeated calls do not bind twice to a live process.
        GlobalScope.launch(Dispatchers.Default) {
            LogHub.logger.debug("UnityEngineTag", "start UnityService")
            try {
                // 准备引擎保活机制服务
                application!!.startService(Intent(application, EngineAIDLService::class.java))
                // 初始化桥接管理，如果已经有了就不系统进行初始化了
                if (!processState.isActive()) {
                    processState.setState(0)
                    logEvent("bind UnityService")
                    engineBridge = EngineBridge(application, "", messageManager, null, false)
                }
            } catch (e: Exception) {
                // Any exception, including the one from a null application, becomes process state
                // 2 and goes through processListener's retry count.
                processState.setState(2)
                logEvent("startPermanentService e: $e")
            }
        }
    }
}
