/*
 * Wires an engine host, a bridge to the Unity engine and a message router into one manager for a
 * hosting screen. Outgoing native messages go through the router's forwarder to the bridge.
 * Incoming engine messages pass a preprocessor that updates state or logs, or else offers them in
 * turn to the engine host, registered script modules and the engine adapter. The bridge kind is
 * chosen once at construction: a resident observer when the permanent engine is ready, otherwise a
 * bridge that is torn down with the page. An optional lifecycle drives resume, pause and destroy
 * messages, and attachSurface supplies the render surface and touch input.
 */
package com.beldanex.siref.v3

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Process
import android.view.MotionEvent
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.beldanex.siref.ArConfig
import com.beldanex.siref.LogHub
import com.beldanex.siref.Module
import com.beldanex.siref.ModuleRegistry
import com.beldanex.siref.PermanentEngineManager
import com.beldanex.siref.Reporter
import com.beldanex.siref.ScriptInvocation
import com.beldanex.siref.internal.SessionBridge
import com.beldanex.siref.internal.EngineBridge
import com.beldanex.siref.internal.EngineBridgeObserver
import com.beldanex.siref.internal.ReporterImpl
import com.beldanex.siref.v3.impl.EngineAdapterImpl
import org.json.JSONObject

class EngineManager3 private constructor(
    val context: Context,
    private val arConfig: ArConfig?,
    private val delegate: EngineStatusListener?,
    private val engineName: String,
    private val timeoutMillis: Long,
    private val lifecycle: Lifecycle?,
    private val reporter: Reporter,
    list: List<Pair<String, Module>>?
) {
    private val monitor: EngineMonitor
    private val engine: EngineHost
    private val bridge: SessionBridge
    /**
     * True when the permanent engine was ready at construction. It decides the bridge type,
     * whether engine logs are printed, the pause message and whether the surface is cleared.
     */
    private val resident: Boolean
    private var processId: String = ""

    private val engineAdapter: EngineAdapter

    /**
     * Created before init runs, so the engine host and the bridge receive the same router.
     */
    private val messageRouter = MessageManager()

    private val state: SirefState

    /**
     * Null when no module list was supplied; incoming messages then skip module dispatch.
     */
    private val scriptRouter: ModuleRegistry?

    private var enabled = false
    private var extras: Map<String, Any>? = null

    /**
     * Maps builder fields onto the primary constructor; the builder's processId fills the
     * engineName slot.
     */
    constructor(builder: Builder) : this(
        builder.context,
        builder.arConfig,
        builder.delegate,
        builder.processId,
        builder.timeoutMillis,
        builder.lifecycle,
        builder.reporter,
        builder.pairs
    )

    /**
     * Collects construction values. Setters return the builder for chaining, and values without a
     * setter keep their defaults.
     */
    class Builder(val context: Context) {

        var delegate: EngineStatusListener? = null
            private set
        var arConfig: ArConfig? = null
            private set
        var processId: String = ""
            private set
        var lifecycle: Lifecycle? = null
            private set
        var reporter: Reporter = ReporterImpl()
            private set
        // Three minutes, 3 × 60 × 1000 = 180000 ms, passed to the engine host.
        var timeoutMillis = 3 * 60 * 1000L
            private set

        var pairs: List<Pair<String, Module>>? = null
            private set


        fun setDelegate(delegate: EngineStatusListener): Builder {
            this.delegate = delegate
            return this
        }

        fun setLifecycle(lifecycle: Lifecycle): Builder {
            this.lifecycle = lifecycle
            return this
        }

        fun setReporter(reporter: Reporter): Builder {
            this.reporter = reporter
            return this
        }

        fun setPairs(pairs: List<Pair<String, Module>>?): Builder {
            this.pairs = pairs
            return this
        }

        fun build(): EngineManager3 {
            return EngineManager3(this)
        }

    }


    companion object {
        fun builder(context: Context): Builder = Builder(context)
        /**
         * Both registration functions write into the shared ActionRegistry.actionMap under the
         * action key: one stores a ready instance, the other a class.
         */
        fun registerAction(action: String, instance: ActionHandler) {
            ActionRegistry.actionMap[action] = instance
        }

        fun registerActionClass(action: String, clazz: Class<out ActionHandler>) {
            ActionRegistry.actionMap[action] = clazz
        }
    }

    init {
        LogHub.logger.debug("UnityEngineTag", "EngineManager3 init, main processId=${Process.myPid()}")

        // State and monitor come first because the engine host and the bridges are built with
        // them.
        state = SirefState(context, "unity")
        monitor = EngineMonitor(delegate)

        scriptRouter = createScriptRouter(list)


        engine = EngineHost(context, reporter, timeoutMillis, state, messageRouter, monitor)

        // Read once, so later changes to the permanent engine do not switch an existing manager's
        // bridge.
        resident = PermanentEngineManager.isUnityReady()
        bridge = if (resident) {
            // 常驻
            LogHub.logger.debug("UnityEngineTag", "常驻模式, Unity 进程不销毁")
            EngineBridgeObserver(context, this.engineName, messageRouter, monitor, state)
        } else {
            LogHub.logger.debug("UnityEngineTag", "普通模式，退出页面销毁 Unity 进程")
            // 使用默认的 EngineBridge
            EngineBridge(context, this.engineName, messageRouter, monitor, true)
        }

        // The adapter, the forwarder and the incoming handler all use the bridge, so they are set
        // up only after it is chosen.
        engineAdapter = EngineAdapterImpl(bridge)

        // native 向引擎发的消息都在这里转发
        messageRouter.setNativeForwarder { type, method, data ->
            bridge.sendMessage(type, method, data)
        }

        // 引擎向 native 发消息时的预处理
        messageRouter.setIncomingHandler { type, method, data ->
            if (type == "Engine" && method == "onUnityReady") {
                // Marks the engine ready; onUnityReady is consumed here and never reaches the
                // engine host.
                state.setState(1)
            } else if (type == "DebugLog") {
                // Engine logs are printed only in normal mode; in resident mode they are dropped.
                if (!resident) {
                    LogHub.logger.debug(method, data)
                }
            } else if (type == "ErrorLog") {
                if (!resident) {
                    LogHub.logger.error(method, data)
                }
            } else {
                // Other messages go first to the engine host, and if it returns true they stop
                // here. Otherwise a script module registered under the type receives the message,
                // with a sender that routes replies back through the router. Anything left goes to
                // the engine adapter. For example, type "Engine" with method "onUnityReady" stops
                // above, while type "Engine" with any other method reaches handleMessage.
                val result = engine.handleMessage(type, method, data)
                if (result) {
                    return@setIncomingHandler
                }
                val ifModuleExists = scriptRouter?.hasModule(type) ?: false
                if (ifModuleExists) {
                    scriptRouter?.dispatch(
                        ScriptInvocation(
                            type,
                            method,
                            data,
                            sendMsgToEngine = messageRouter::send
                        )
                    )
                } else {
                    engineAdapter.dispatch(type, method, data)
                }
            }
        }

        // Insight setup runs only when an ArConfig was given.
        if (arConfig != null) {
            bridge.initInsight(arConfig.key, arConfig.name, arConfig.id)
        }

        // Without a lifecycle, the caller must invoke onResume, sendPauseEvent and destroy itself.
        if (lifecycle != null) {
            lifecycle.addObserver(LifecycleEventObserver { _, event ->
                LogHub.logger.debug("UnityEngineTag", "EngineManager3 onStateChanged $event")

                when (event) {
                    Lifecycle.Event.ON_START -> {
                        onResume()
                    }

                    Lifecycle.Event.ON_STOP -> {
                        val activity = (context as? Activity)
                        // A screen going to the background pauses at ON_STOP, as does any context
                        // that is not an Activity. A finishing Activity pauses earlier, at
                        // ON_PAUSE, so each exit sends exactly one pause.
                        if (activity == null || activity.isFinishing.not()) {
                            LogHub.logger.debug("UnityEngineTag", "挂起页面，onStop时发pause事件")
                            sendPauseEvent()
                        }

                    }

                    Lifecycle.Event.ON_PAUSE -> {
                        val activity = (context as? Activity)
                        if (activity?.isFinishing == true) {
                            LogHub.logger.debug("UnityEngineTag", "退出页面，onPause时发pause事件")
                            sendPauseEvent()
                        }
                    }

                    // Destroy releases the bridge with this context, then the engine host.
                    Lifecycle.Event.ON_DESTROY -> {
                        this.destroy(context)
                    }

                    else -> {
                        // Do nothing
                    }
                }
            })
        }
    }

    /**
     * Registers each pair as name to module in list order. Returns null for a null list but an
     * empty registry for an empty list.
     */
    private fun createScriptRouter(list: List<Pair<String, Module>>?): ModuleRegistry? {
        if (list == null) {
            return null
        }
        val router = ModuleRegistry()
        list.forEach { router.register(it.first, it.second) }
        return router
    }

    /** Hears each engine-to-native message before the session handles it. */
    fun addMessageListener(listener: MessageHandler) = messageRouter.addListener(listener)

    /**
     * The bridge is released before the engine host; the context is passed on to the bridge's
     * release.
     */
    fun destroy(context: Context?) {
        LogHub.logger.debug("UnityEngineTag", "EngineManager destroy")
        bridge.release(context)
        engine.release()
    }

    fun onResume() {
        bridge.sendMessage("LifeCycle", "ON_RESUME", "")
    }

    /**
     * The message tells the engine why it is paused: empty when the screen only goes to the
     * background, "finishing_keep_alive" when a finishing Activity uses the resident engine, and
     * "finishing" when it does not.
     */
    fun sendPauseEvent() {
        val activity = (context as? Activity)
        var msg = ""

        if(activity != null && activity.isFinishing) {
           msg = if(resident) "finishing_keep_alive" else "finishing" 
        }

        LogHub.logger.debug(
            "UnityEngineTag",
            "EngineManager3 bridge.sendMsgToEngine INNER_EVENT_ON_PAUSE ${msg}"
        )
        bridge.sendMessage("LifeCycle", "ON_PAUSE", msg)
    }

    /**
     * Always returns true, so the container consumes the whole gesture and keeps receiving its
     * later events.
     */
    fun dispatchTouch(motion: MotionEvent): Boolean {
        bridge.sendTouchEvent(motion)
        return true
    }

    private fun setSurface(surface: Surface?) = bridge.updateSurface(surface)

    /**
     * Each call adds a new TextureView to the container and routes container touches to the
     * engine.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun attachSurface(container: FrameLayout) {
        val textureView = TextureView(container.context)
        textureView.surfaceTextureListener = object :
            TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                LogHub.logger.debug("UnityEngineTag", "EngineManager onSurfaceTextureAvailable updateSurface $surface")
                // A new Surface wraps the texture each time it becomes available or changes size.
                setSurface(Surface(surface))
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
                setSurface(Surface(surface))
            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                LogHub.logger.debug("UnityEngineTag", "EngineManager onSurfaceTextureDestroyed updateSurface null")

                // Only normal mode clears the engine surface; the resident engine keeps its last
                // one.
                if(resident == false) {
                    setSurface(null)
                }
                // Normal mode lets the TextureView release the SurfaceTexture; the resident engine
                // keeps using it, so there it is not released.
                return !resident
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
        }
        container.addView(textureView)

        container.setOnTouchListener { _, event -> dispatchTouch(event) }
    }

    /**
     * Takes effect only when the bridge is an EngineBridge; for any other bridge the cast yields
     * null and nothing is sent.
     */
    fun applyArConfig(arConfig: ArConfig) {
        (bridge as? EngineBridge)?.initInsight(
            arConfig.key,
            arConfig.name, arConfig.id
        )
    }


    /**
     * 切换业务场景
     */
    fun unloadModule(scenario: String) {
        (bridge as? EngineBridge)?.sendScenarioType(scenario)
    }

    /**
     * Wraps the orientation in a type/method/data JSON envelope and delivers it through the
     * LuaManager OnNativeMessage channel. For "landscape", the data field is "landscape" under
     * method OnScreenOrientationChanged.
     */
    fun notifyOrientationChanged(orientation: String) {
        val msg = org.json.JSONObject()
        msg.put("type", "NativeMessageManager")
        msg.put("method", "OnScreenOrientationChanged")
        msg.put("data", orientation)

        val msgStr = msg.toString()

        bridge.sendMessage("LuaManager", "OnNativeMessage", msgStr)
    }

    /**
     * Keeps the arguments on the manager, then starts the process in the engine host with the same
     * values.
     */
    fun startProcess(
        processId: String,
        enabled: Boolean,
        extras: Map<String, Any>?
    ) {
        this.processId = processId
        this.enabled = enabled
        this.extras = extras

        engine.startProcess(processId, enabled, extras)
    }

    /**
     * 以前引擎侧方案，废弃了，不推荐使用。
     */
    @Deprecated("仅用于兼容旧的通信方案")
    fun sendLegacyMessage(type: String, method: String, data: String) {
        // Builds the same envelope as notifyOrientationChanged from the caller's type, method and
        // data. org.json escapes quotes in data, so any string is sent as one JSON value.
        val json = JSONObject()
        json.put("type", type)
        json.put("method", method)
        json.put("data", data)

        val jsonString = json.toString()

        bridge.sendMessage("LuaManager", "OnNativeMessage", jsonString)
    }
}
