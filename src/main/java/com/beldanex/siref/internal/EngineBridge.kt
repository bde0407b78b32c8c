/*
 * Binds to an engine service running as a separate Android service and relays surfaces, touch
 * events, configuration and string messages to it through a Messenger, while receiving replies
 * through a local Handler. The constructor starts the bind. When the service connects,
 * onServiceConnected stores the remote Messenger, sends a handshake carrying replyMessenger, then
 * replays the scenario type, the last surface and any stashed configuration. Until that moment,
 * updateSurface and initInsight stash their input, while touch events and sendMessage calls are
 * dropped because getUnityMessenger returns null. release marks the bridge as de-initialised,
 * unbinds, and may kill the engine process after a two-second delay.
 */
package com.beldanex.siref.internal

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.Process
import android.view.MotionEvent
import android.view.Surface
import com.alibaba.fastjson.JSON
import com.beldanex.siref.EngineLoadStatus
import com.beldanex.siref.LogHub
import com.beldanex.siref.v3.EngineMonitor
import com.beldanex.siref.v3.MessageManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class EngineBridge(
    private val context: Context,
    type: String,
    val messageManager: MessageManager,
    val monitor: EngineMonitor?,
    val keepAlive: Boolean,
) : SessionBridge {
    /**
     * Null until onServiceConnected and reset to null on disconnect; its nullness decides whether
     * calls send or stash.
     */
    private var unityMessenger: Messenger? = null
    /**
     * Set only by release; it stops a late connection from being set up and stops a later
     * disconnect from being reported as an error.
     */
    private var deInit = false
    /**
     * Zero means no pid has been received yet; release only schedules a kill when this is nonzero.
     */
    private var unityPid = 0
    /**
     * Remembered even while disconnected so that onServiceConnected can replay it.
     */
    private var surface: Surface? = null
    private val replyMessenger = Messenger(MessageHandler())
    /**
     * JSON text of the last initInsight arguments; an empty string means nothing is stashed.
     */
    private var pendingConfig = ""

    companion object {
        /**
         * Lives in the companion, so it is shared by every instance and rotates 0, 1, 2, 0 to pick
         * one of three service classes on successive binds.
         */
        private var serviceIndex = 0
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // Sent before the deInit check, so even a connection that arrives after release is
            // reported.
            messageManager.sendMessage("Engine", "onUnityProcessConnect", "")
            LogHub.info("UnityEngineTag", "EngineBridge onServiceConnected $name, $service")
            if (deInit) {
                LogHub.info("UnityEngineTag", "already deInit")
                return
            }
            unityMessenger = Messenger(service)
            runCatching {
                // Message code 0 is the handshake; its replyTo lets the service answer into
                // MessageHandler.
                val sendBeginMsg = Message.obtain(null, 0)
                sendBeginMsg.replyTo = replyMessenger
                getUnityMessenger()?.send(sendBeginMsg)
            }.onFailure {
                LogHub.error("UnityEngineTag", "SEND_MESSENGER error: $it")
            }

            if (type.isNotEmpty()) {
                sendScenarioType(type)
            }
            surface?.let {
                updateSurface(it)
            }
            // pendingConfig is not cleared after the replay, so every later reconnect resends the
            // same configuration.
            if (pendingConfig.isNotEmpty()) {
                val pendingConfig = JSON.parseObject(this@EngineBridge.pendingConfig)
                val key1 = pendingConfig.getString("key1")
                val key2 = pendingConfig.getString("key2")
                val configDir = pendingConfig.getString("configDir")
                initInsight(key1, key2, configDir)
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            LogHub.info("UnityEngineTag", "EngineBridge onServiceDisconnected " + Thread.currentThread().name)
            // The disconnect event is only forwarded when keepAlive is false.
            if (!keepAlive) {
                messageManager.sendMessage("Engine", "onUnityProcessDisconnect", "")
            }
            unityMessenger = null
            // A disconnect without a prior release is reported to the monitor as
            // ENGINE_PROCESS_ERROR; nothing here binds again.
            if (!deInit) {
                LogHub.info("UnityEngineTag", "EngineBridge should rebuild")
                monitor?.updateStatus(EngineLoadStatus.ENGINE_PROCESS_ERROR)
            }
        }

    }

    init {
        bindUnityService(context, keepAlive)
    }

    override fun updateSurface(surface: Surface?) {
        LogHub.info("UnityEngineTag", "send UPDATE_SURFACE $surface")
        // Stored before the null check; a stored null is not replayed, because onServiceConnected
        // uses surface?.let.
        this.surface = surface
        if (unityMessenger == null) {
            LogHub.info("UnityEngineTag", "stash surface")
            return
        }
        // Code 5 carries the Surface as a parcelable under "msg".
        Message.obtain().run {
            what = 5
            val bundle = Bundle().apply {
                putParcelable("msg", surface)
            }
            this.data = bundle
            runCatching {
                getUnityMessenger()?.send(this)
            }.onFailure {
                LogHub.error("UnityEngineTag", "updateSurface error: $it")
            }
        }
    }

    override fun sendTouchEvent(event: MotionEvent): Boolean {
        // Code 3 carries the MotionEvent; when not connected the event is dropped, and the method
        // still returns true.
        Message.obtain().run {
            what = 3
            val bundle = Bundle().apply {
                this.putParcelable("msg", event)
            }
            this.data = bundle
            runCatching {
                getUnityMessenger()?.send(this)
            }.onFailure {
                LogHub.error("UnityEngineTag", "sendEventToEngine error: $it")
            }
        }
        return true
    }

    override fun release(context: Context?) {
        deInit = true
        context?.let {
            // Unbinds whether or not the service is connected, and any exception from
            // unbindService is swallowed.
            LogHub.info("UnityEngineTag", "EngineBridge unbind service")
            kotlin.runCatching {
                it.unbindService(serviceConnection)
            }
        } ?: kotlin.run {
            LogHub.info("UnityEngineTag", "unbind service error")
        }
        // When keepAlive is false, release ends here without killing anything.
        if (!keepAlive) {
            return
        }
        if (unityPid != 0) {
            // 延迟2秒杀unity进程
            GlobalScope.launch {
                LogHub.info("UnityEngineTag", "delay kill")
                delay(2000)
                LogHub.info("UnityEngineTag", "delay killProcess $unityPid")
                Process.killProcess(unityPid)
            }
        }

    }

    override fun initInsight(key1: String, key2: String, configDir: String) {
        LogHub.info("UnityEngineTag", "init insight")
        // The config@ label lets the inner Bundle refer to this JSONObject instead of the Bundle
        // itself.
        JSONObject().apply config@{
            this.put("key1", key1)
            this.put("key2", key2)
            this.put("configDir", configDir)
            if (unityMessenger == null) {
                pendingConfig = this.toString()
                LogHub.info("UnityEngineTag", "stash config")
                // Returns from initInsight itself, leaving the JSON stashed for
                // onServiceConnected.
                return
            }
            Message.obtain().run {
                what = 6
                val bundle = Bundle().apply {
                    this.putString("msg", this@config.toString())
                }
                this.data = bundle
                runCatching {
                    getUnityMessenger()?.send(this)
                }.onFailure {
                    LogHub.error("UnityEngineTag", "initInsight error: $it")
                }
            }
        }
    }

    override fun sendMessage(type: String, method: String, data: String) {
        Message.obtain().run {
            // Code 4 carries type, method and data strings, the same layout that MessageHandler
            // reads back.
            what = 4
            val bundle = Bundle().apply {
                this.putString("type", type)
                this.putString("method", method)
                this.putString("data", data)
            }
            this.data = bundle
            runCatching {
                getUnityMessenger()?.send(this)
            }.onFailure {
                LogHub.error("UnityEngineTag", "sendMsgToEngine error: $it")
            }
        }
    }

    /**
     * Replies are handled on the main thread, whichever thread built the bridge (the keep-alive
     * manager builds it on a background dispatcher).
     */
    inner class MessageHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Only code 4 is handled; messages with any other code are ignored.
                4 -> {
                    val type = msg.data.getString("type") ?: ""
                    val method = msg.data.getString("method") ?: ""
                    val data = msg.data.getString("data") ?: ""
                    // This method is consumed here and not forwarded; for example, a data value of
                    // "4321" sets unityPid to 4321.
                    if (method == "NOTIFY_UNITY_PROCESS_ID") {
                        // setUnityPid calls toInt, so text that is not a decimal integer throws
                        // NumberFormatException inside handleMessage.
                        setUnityPid(data)
                        return
                    }
                    messageManager.sendMessage(type, method, data)
                }
            }
        }
    }

    fun bindUnityService(context: Context, keepAlive: Boolean) {
        // When keepAlive is false the bridge always binds KeepAliveEngineService; otherwise
        // serviceIndex rotates among three services.
        val targetService = if (!keepAlive) {
            KeepAliveEngineService::class.java
        } else {
            when (serviceIndex) {
                0 -> {
                    serviceIndex++
                    EngineAIDLService::class.java
                }

                1 -> {
                    serviceIndex++
                    EngineAIDLService2::class.java
                }

                else -> {
                    serviceIndex = 0
                    EngineAIDLService3::class.java
                }
            }
        }
        LogHub.info("UnityEngineTag", "bindService begin $targetService")
        // A false result means no onServiceConnected callback will arrive, and it is only logged.
        val result = context.bindService(Intent(context, targetService), serviceConnection, Context.BIND_AUTO_CREATE)
        LogHub.info("UnityEngineTag", "bindService $result")
    }

    fun getUnityMessenger(): Messenger? {
        if (unityMessenger == null) {
            LogHub.info("UnityEngineTag", "unity process unbind")
        }
        return unityMessenger
    }

    fun setUnityPid(data: String) {
        LogHub.info("UnityEngineTag", "bindService success, unity process pid=$data")
        unityPid = data.toInt()
    }

    fun sendScenarioType(type: String) {
        LogHub.info("UnityEngineTag", "send ScenarioType")
        // Unlike the surface and the config, the type is not stashed; onServiceConnected sends the
        // constructor's type instead.
        if (unityMessenger == null) {
            LogHub.info("UnityEngineTag", "stash surface")
            return
        }
        Message.obtain().run {
            // Code 7 carries the scenario type string under "msg".
            what = 7
            val bundle = Bundle().apply {
                this.putString("msg", type)
            }
            this.data = bundle
            runCatching {
                getUnityMessenger()?.send(this)
            }.onFailure {
                LogHub.error("UnityEngineTag", "updateSurface error: $it")
            }
        }

    }
}
