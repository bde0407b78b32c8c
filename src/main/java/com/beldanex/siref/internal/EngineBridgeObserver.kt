/*
 * Connects a client to the engine process managed by PermanentEngineManager and sends it surfaces,
 * touch events, string messages, the scenario type and an insight config as Message objects, each
 * with its own what code. Construction calls restartEngineProcess and then binds either at once or
 * when the manager reports stage 1. Binding registers messageHandler and replays the stored
 * surface, the scenario type and any stashed config. Every send passes two shared gates, engine
 * readiness and isFinishing. A pause message with non-empty data sets isFinishing for good, and
 * nothing is sent after that.
 */
package com.beldanex.siref.internal

import android.content.Context
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import android.view.MotionEvent
import android.view.Surface
import com.alibaba.fastjson.JSON
import com.beldanex.siref.EngineLoadStatus
import com.beldanex.siref.LogHub
import com.beldanex.siref.PermanentEngineManager
import com.beldanex.siref.v3.DisposeStateListener
import com.beldanex.siref.v3.EngineMonitor
import com.beldanex.siref.v3.MessageManager
import com.beldanex.siref.v3.SirefState
import org.json.JSONObject

/**
 * type is sent again on every bind when it is non-empty; state, when present, receives
 * updateState(1) at the end of each bind.
 */
class EngineBridgeObserver constructor(
    val context: Context,
    private val type: String,
    val messageManager: MessageManager,
    val monitor: EngineMonitor?,
    private val state: SirefState?,
) : SessionBridge {
    /**
     * This is a one-way flag: only sendMsgToEngine sets it, on a pause with data, and nothing
     * clears it, so once it is true every send is dropped and bindService returns early.
     */
    private var isFinishing = false
    /**
     * Kept even when it could not be sent, so bindService can resend it later.
     */
    private var surface: Surface? = null
    /**
     * JSON text of an insight config that arrived before the engine was reachable; an empty string
     * means nothing is stashed.
     */
    private var pendingConfig = ""
    /**
     * Held so it can be dropped and unregistered from the manager when finishing.
     */
    private var stateListener: DisposeStateListener? = null

    companion object {
        private const val TAG = "UnityEngineTag"
    }

    /**
     * Receives every message from the engine process once bindService registers it. A disconnect
     * reports ENGINE_PROCESS_ERROR unless the bridge is finishing, so an intended shutdown is not
     * treated as a failure. Every message, including the disconnect, is then forwarded to
     * messageManager.
     */
    private val messageHandler: (type: String, method: String, data: String) -> Unit =
        handler@{ type, method, data ->
            if (method == "onUnityProcessDisconnect") {
                LogHub.logger.info(
                    TAG,
                    "EngineBridgeV2 onServiceDisconnected ${Thread.currentThread().name}"
                )
                if (!isFinishing) {
                    LogHub.logger.info(TAG, "EngineBridge should rebuild")
                    monitor?.updateStatus(EngineLoadStatus.ENGINE_PROCESS_ERROR)
                }
            }
            messageManager.sendMessage(type, method, data)
        }

    init {
        // Readiness is read only after this call, so the branch below reflects the state after the
        // restart request.
        PermanentEngineManager.restartEngineProcess()
        val readyNow = PermanentEngineManager.isUnityReady()
        LogHub.logger.info("UnityEngineTag", "unity 状态，ready=${readyNow}")
        LogHub.logger.tracker()
            .event("unity_keep_alive_state", "fensiliSpace",
                mapOf("stage" to if (readyNow) "ready" else "loading"),
            )
        if (readyNow) {
            LogHub.logger.info(TAG, "unity is ready, go bindService")
            bindService(context, false)
        } else {
            LogHub.logger.info(TAG, "等待 PermanentEngineManager unity ready")
            // Bind once the engine process reports stage 1 (ready)
            stateListener = object : DisposeStateListener {
                override fun onStateChanged(stage: Int) {
                    LogHub.logger.info("UnityEngineTag", "PermanentEngineManager unity stage change: $stage")
                    if (stage == 1) {
                        bindService(context, false)
                    }
                }
            }
            PermanentEngineManager.setStateListener(stateListener!!)
        }
    }

    override fun updateSurface(surface: Surface?) {
        LogHub.logger.info(TAG, "EngineBridgeV2 send UPDATE_SURFACE $surface")
        this.surface = surface
        val serviceMessenger = getServiceMessenger()
        // A null messenger means the engine is not ready or the bridge is finishing; the surface
        // stays in the field and nothing is sent.
        if (serviceMessenger == null) {
            LogHub.logger.info(TAG, "stash surface")
            return
        }
        val msg = Message.obtain().apply {
            what = 5
            val bundle = Bundle()
            // Surface is Parcelable, so it crosses to the engine process inside the Bundle under
            // the key "msg".
            bundle.putParcelable("msg", surface)
            data = bundle
        }
        try {
            callSend(msg)
        } catch (e: Throwable) {
            LogHub.logger.error(TAG, "updateSurface error: $e")
        }
    }

    /**
     * Events are not stashed: when either gate fails, callSend drops the event silently, yet this
     * method always returns true.
     */
    override fun sendTouchEvent(event: MotionEvent): Boolean {
        val msg = Message.obtain().apply {
            what = 3
            val bundle = Bundle()
            bundle.putParcelable("msg", event)
            data = bundle
        }
        try {
            callSend(msg)
        } catch (e: Throwable) {
            LogHub.logger.error(TAG, "sendEventToEngine error: $e")
        }
        return true
    }

    override fun initInsight(key1: String, key2: String, configDir: String) {
        LogHub.logger.info(TAG, "init insight")
        val data = JSONObject().apply {
            put("key1", key1)
            put("key2", key2)
            put("configDir", configDir)
        }
        val serviceMessenger = getServiceMessenger()
        if (serviceMessenger == null) {
            // Only the latest config is kept; a second call before binding overwrites the first.
            pendingConfig = data.toString()
            LogHub.logger.info(TAG, "stash config")
            return
        }
        pendingConfig = ""

        val msg = Message.obtain().apply {
            what = 6
            val bundle = Bundle()
            bundle.putString("msg", data.toString())
            this.data = bundle
        }
        try {
            callSend(msg)
        } catch (e: Throwable) {
            LogHub.logger.error(TAG, "initInsight error: $e")
        }
    }

    override fun sendMessage(type: String, method: String, data: String) {
        val msg = Message.obtain().apply {
            what = 4
            val bundle = Bundle()
            bundle.putString("type", type)
            bundle.putString("method", method)
            bundle.putString("data", data)
            this.data = bundle
        }
        try {
            callSend(msg)
            // callSend runs before the finishing steps, so the pause message itself still reaches
            // the engine. Non-empty data marks this pause as final: the listener and receiver are
            // removed and isFinishing stops all later sends and binds.
            if (method == "ON_PAUSE") {
                if (data.isNotEmpty()) {
                    LogHub.logger.info(TAG, "EngineBridgeV2 收到 pause 且 finishing")
                    stateListener = null
                    PermanentEngineManager.setStateListener(null)
                    PermanentEngineManager.removeReceiver(messageHandler)
                    isFinishing = true
                    LogHub.logger.info(TAG, "EngineBridgeV2 unbind service")
                }
            }
        } catch (e: Throwable) {
            LogHub.logger.error(TAG, "sendMsgToEngine error: $e")
        }
    }

    override fun release(context: Context?) {
    }


    /**
     * Called from init or from the stage listener. The receiver is added before the finishing
     * check. Type, surface and config are then replayed in that order, each through its own send
     * method.
     */
    private fun bindService(context: Context, isRebind: Boolean) {
        PermanentEngineManager.addReceiver(messageHandler)
        if (isFinishing) {
            LogHub.logger.info(TAG, "already deInit")
            return
        }

        if (type.isNotEmpty()) {
            sendScenarioType(type)
        }
        surface?.let {
            updateSurface(it)
        }
        // Replay the insight config stashed before the engine was ready
        if (pendingConfig.isNotEmpty()) {
            // The stash is parsed back and handed to initInsight, which sends it now or stashes it
            // again if the engine is still unreachable.
            val json = JSON.parseObject(pendingConfig)
            pendingConfig = ""
            val key1 = json.getString("key1")
            val key2 = json.getString("key2")
            val configDir = json.getString("configDir")
            initInsight(key1, key2, configDir)
        }

        state?.setState(1)
    }

    /**
     * Both gates are checked again at send time, and the send itself goes through the manager
     * rather than the messenger.
     */
    private fun callSend(msg: Message) {
        if (!PermanentEngineManager.isUnityReady()) {
            LogHub.logger.info(TAG, "callSend 没准备好，不要发消息")
            return
        }

        if (isFinishing) {
            LogHub.logger.info(TAG, "EngineBridgeV2 callSend 已经 finishing，不要发消息 $this")
            return
        }
        PermanentEngineManager.sendMessage(msg)
    }

    /**
     * Returns null when either gate fails; callers use null only as the signal to stash or return.
     */
    private fun getServiceMessenger(): Messenger? {
        if (!PermanentEngineManager.isUnityReady()) {
            LogHub.logger.info(TAG, "getServiceMessenger 没准备好，不要发消息")
            return null
        }
        if (isFinishing) {
            LogHub.logger.info(TAG, "EngineBridgeV2 getServiceMessenger 已经 finishing，不要发消息 $this")
            return null
        }
        return PermanentEngineManager.serviceMessenger()
    }

    /**
     * The type is not stored when the engine is unreachable, but bindService sends the constructor
     * type again on each bind.
     */
    fun sendScenarioType(type: String) {
        LogHub.logger.info(TAG, "send ScenarioType")
        val serviceMessenger = getServiceMessenger()
        if (serviceMessenger == null) {
            LogHub.logger.info(TAG, "stash surface")
            return
        }
        val msg = Message.obtain().apply {
            what = 7
            val bundle = Bundle()
            bundle.putString("msg", type)
            this.data = bundle
        }
        try {
            callSend(msg)
        } catch (e: Throwable) {
            LogHub.logger.error(TAG, "updateSurface error: $e")
        }
    }

}
