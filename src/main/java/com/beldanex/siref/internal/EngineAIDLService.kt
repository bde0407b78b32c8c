/*
 * Runs a bound Android service that connects a host, over a Messenger, to the Unity player running
 * in this process. ServiceHandler switches on each incoming Message's `what`: surface, touch,
 * config and scenario messages drive UnityPlayerController and InsightManager. Messages with
 * what=4 go through dispatchNativeMessage, which handles lifecycle names here and forwards
 * everything else to Unity. Outgoing traffic goes through sendMessage, which packs type, method
 * and data into a what=4 Message for the messenger received in the what=0 handshake. On shutdown,
 * ON_PAUSE asks Lua to dispose, and luaDisposeEndState then either unloads Unity or times out.
 */
package com.beldanex.siref.internal

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.Process
import android.view.MotionEvent
import android.view.Surface
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.beldanex.siref.LogHub
import com.beldanex.siref.StatisticsLogger
import com.beldanex.siref.v3.ReusableState
import com.unity3d.player.UnityPlayer

open class EngineAIDLService : Service(), UnityMessageSink {

    /**
     * Internal so that LuaDisposeStateListener can call unload() on it.
     */
    internal val unityPlayerController = UnityPlayerController(this)

    /**
     * Set only by the what=0 handshake from replyTo. Until then, sendMessage's safe call drops
     * every outgoing message.
     */
    private var unityMessenger: Messenger? = null
    private val serviceMessenger = Messenger(ServiceHandler())
    private var insightManager: InsightManager? = null
    /**
     * Set when a LuaManager/Init message passes through dispatchNativeMessage. INIT_INSIGHT reads
     * it to choose between configDir and an empty string.
     */
    private var luaInitialized = false
    /**
     * Becomes true only on ON_PAUSE with a non-empty msg. If it is still false in onDestroy, the
     * process kills itself.
     */
    private var destroyNormally = false
    /**
     * Kept so that a scenario received before Unity was ready can be replayed when Unity reports
     * onUnityReady.
     */
    private var scenarioType = ""
    private var configDir = ""

    /**
     * Created on first use. setState(0) begins waiting for Lua disposal and setState(1) marks it
     * done. The listener acts on states 1 and 2.
     */
    private val luaDisposeEndState: ReusableState by lazy {
        ReusableState(this, "lua-dispose", 500L).apply {
            addListener(LuaDisposeStateListener(this@EngineAIDLService))
        }
    }

    /**
     * Defaults to "Portrait". It is updated from OnScreenOrientationChanged payloads in what=4
     * messages and replayed to Lua after every surface update.
     */
    var screenOrientation = "Portrait"

    /**
     * This is the outgoing path to the host. InsightManager gets the first chance to handle the
     * message, and when tryHandle returns true nothing else happens.
     */
    override fun sendMessage(type: String, method: String, data: String) {
        val msg = Message.obtain()
        msg.what = 4

        val bundle = Bundle()
        bundle.putString("type", type)
        bundle.putString("method", method)
        bundle.putString("data", data)
        msg.data = bundle

        if (insightManager?.tryHandle(type, method, data) == true) {
            return
        }

        // The onUnityReady event replays any scenario that was stored while Unity was not yet
        // ready. The event itself is still forwarded to the host.
        if ("Engine" == type && "onUnityReady" == method && scenarioType.isNotEmpty()) {
            setScenarioType(scenarioType)
        }

        // LuadisposeEnd is consumed here and never reaches the host. It completes the dispose wait
        // only while isStarted() is false.
        if ("LuadisposeEnd" == method) {
            if (!luaDisposeEndState.isStarted()) {
                // lua 释放完成
                luaDisposeEndState.setState(1)
            }
            return
        }
        unityMessenger?.send(msg)
    }

    /**
     * Registered with LogHub. Only error and debug do anything: they route through sendMessage as
     * ErrorLog/DebugLog so that the host receives this process's logs. Click, expose and event
     * calls are dropped. A line that already came from this process (the host logs it through the
     * same LogHub when both run in one process) is not sent again.
     */
    private val logger = object : StatisticsLogger {
        override fun event(logId: String, bizType: String?, extra: Map<String, String>?) {}

        override fun spmClick(spmId: String, extra: String?, params: Map<String, String>?) {}

        override fun spmExpose(spmId: String, extra: String?, params: Map<String, String>?) {}

        override fun error(tag: String, msg: String) {
            if (!msg.startsWith("[Unity process]")) sendMessage("ErrorLog", tag, "[Unity process] $msg")
        }

        override fun debug(tag: String, msg: String) {
            if (!msg.startsWith("[Unity process]")) sendMessage("DebugLog", tag, "[Unity process] $msg")
        }
    }

    override fun onCreate() {
        super.onCreate()
        LogHub.addStatisticsLogger(logger)
        LogHub.log("UnityEngineTag", "$this oncreate，unity 进程 processId=${Process.myPid()}")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogHub.log("UnityEngineTag", "EngineAIDLService onDestroy, destroyNormally=$destroyNormally")
        // Destruction that did not come through the orderly ON_PAUSE path ends the whole process.
        if (!destroyNormally) {
            LogHub.log("UnityEngineTag", "killProcess ${Process.myPid()}")
            Process.killProcess(Process.myPid())
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LogHub.log("UnityEngineTag", "EngineAIDLService onStartCommand")
        return super.onStartCommand(intent, flags, startId)
    }

    // 生命周期类消息在本进程处理，其余消息转发给 Unity（native -> lua）
    private fun dispatchNativeMessage(type: String, name: String, msg: String) {
        // The lifecycle names below are matched on name alone, whatever the type. They return
        // early and never reach Unity. All other names fall through to UnitySendMessage.
        if (LogHub.isLoggable(type, name, msg)) {
            LogHub.log("UnityEngineTag", "invoke(native -> lua): type=$type, name=$name, msg=$msg, Thread=${Thread.currentThread().name}")
        }

        if ("LuaManager" == type && "Init" == name) {
            luaInitialized = true
        }

        when (name) {
            "ON_PAUSE" -> {
                // A non-empty msg means an orderly shutdown and tells Lua to dispose. "finishing"
                // quits at once, while any other value waits for LuadisposeEnd. An empty msg quits
                // without a Lua dispose and leaves destroyNormally false.
                if (msg.isNotEmpty()) {
                    destroyNormally = true

                    LogHub.log("UnityEngineTag", "EngineAIDLService destroy Normally")
                    val eventMsg = JSONObject().apply {
                        put("type", "LuaEntry")
                        put("method", "LuaDispose")
                        put("data", "")
                    }

                    UnityPlayer.UnitySendMessage("LuaManager", "OnNativeMessage", eventMsg.toString())
                    if ("finishing" == msg) {
                        unityPlayerController.quit()
                    } else {
                        // 等待 lua 释放完成
                        luaDisposeEndState.setState(0)
                    }
                    return
                } else {
                    unityPlayerController.quit()
                    return
                }
            }
            "ON_RESUME" -> {
                unityPlayerController.onResume()
                return
            }
            "ON_DESTROY" -> {
                LogHub.log("UnityEngineTag", "收到 ondestroy 消息，kill unity 子进程")
                Process.killProcess(Process.myPid())
                return
            }
            "INSIGHT_RELOAD" -> {
                insightManager?.reload(configDir)
                return
            }
            else -> { }
        }

        UnityPlayer.UnitySendMessage(type, name, msg)
    }

    /**
     * The Handler() constructor with no arguments binds to the Looper of the creating thread, so
     * every message is handled in order on that single thread.
     */
    private inner class ServiceHandler : Handler() {

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                5 -> {
                    LogHub.addStatisticsLogger(logger)
                    LogHub.log("UnityEngineTag", "receive UPDATE_SURFACE, processId=${Process.myPid()}")

                    unityPlayerController.updateSurface(this@EngineAIDLService, msg.data.getParcelable<Surface>("msg"))
                    // Posting defers the orientation replay until updateSurface has returned, so
                    // Lua receives it after the new surface is in place.
                    this.post {  notifyOrientationChanged(this@EngineAIDLService) }
                }

                6 -> {
                    LogHub.log("UnityEngineTag", "receive INIT_INSIGHT, processId=${Process.myPid()} ${msg.data.getString("msg")}")
                    val configStr = msg.data.getString("msg")
                    if (configStr != null) {
                        // Each INIT_INSIGHT replaces the previous manager. Its callbacks are fed
                        // back through dispatchNativeMessage into Unity.
                        insightManager = InsightManager { type, name, string ->
                            dispatchNativeMessage(type, name, string)
                        }
                        val config = JSON.parseObject(configStr)
                        configDir = config.getString("configDir")
                        // If Lua is not initialized yet, init receives an empty string. configDir
                        // is still stored, so a later INSIGHT_RELOAD uses the real directory.
                        insightManager?.init(this@EngineAIDLService, config.getString("key1"),
                            config.getString("key2"), if (luaInitialized) configDir else "")
                    }

                }
                7 -> {
                    LogHub.log("UnityEngineTag", "receive SET_SCENARIO_TYPE, processId=${Process.myPid()} ${msg.data.getString("msg")}")
                    val scenario = msg.data.getString("msg")
                    if (scenario != null) {
                        scenarioType = scenario
                        // When Unity is not ready, the scenario is only stored. sendMessage
                        // applies it once onUnityReady arrives.
                        if (UnityPlayerDelegate.isUnityReady.get()) {
                            setScenarioType(scenarioType)
                        }
                    }
                }
                3 -> {
                    // 触摸事件
                    val motionEvent = msg.data.getParcelable<MotionEvent>("msg")
                    if (motionEvent != null) {
                        unityPlayerController.dispatchTouch(motionEvent)
                    }
                }
                4 -> {
                    val type = msg.data.getString("type") ?: ""
                    val name = msg.data.getString("method") ?: ""
                    val data = msg.data.getString("data") ?: ""
                    // The message is dispatched before the orientation check. Data that is not
                    // JSON, or that has no matching method, is skipped by the catch below.
                    dispatchNativeMessage(type, name, data)
                    try {
                        val nativeMessage = JSON.parseObject(data)
                        if (nativeMessage.getString("method") == "OnScreenOrientationChanged") {
                            screenOrientation = nativeMessage.getString("data")
                        }
                    } catch (e: Throwable) {
                        // 非屏幕方向消息或非 JSON 数据时忽略
                    }
                }
                0 -> {
                    // 保存回传用的 messenger，并回报 unity 进程 pid
                    LogHub.log("UnityEngineTag", "receive messenger, processId=${Process.myPid()}")
                    // Replies to the host go to replyTo. The pid report has an empty type, so it
                    // bypasses the onUnityReady check.
                    unityMessenger = msg.replyTo
                    sendMessage("", "NOTIFY_UNITY_PROCESS_ID", Process.myPid().toString())
                }
            }
        }

        /**
         * Wraps the current screenOrientation in a NativeMessageManager payload and delivers it to
         * LuaManager through the normal dispatch path.
         */
        private fun notifyOrientationChanged(service: EngineAIDLService) {
            val json = org.json.JSONObject().apply {
                put("type", "NativeMessageManager")
                put("method", "OnScreenOrientationChanged")
                put("data", service.screenOrientation)
            }
            service.dispatchNativeMessage("LuaManager", "OnNativeMessage", json.toString())
        }
    }

    private fun setScenarioType(scenario: String) {
        dispatchNativeMessage("InsightARManager", "SetScenarioType", scenario)
    }

    override fun onBind(intent: Intent?): IBinder {
        // Every client binds to the same Messenger, so all messages share one handler.
        return serviceMessenger.binder
    }
}
