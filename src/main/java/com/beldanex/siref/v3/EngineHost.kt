/*
 * The v3 session's own steps around the engine. startProcess keeps the process's Init message
 * (pid, enabled and the extras) until the engine is ready, then sends LuaManager.Init and starts
 * the running-time reporter; a scene not ready within timeoutMillis is reported as a timeout (or,
 * when the engine never became ready, as an init error). handleMessage takes the engine's scene,
 * signature, log and process messages and turns them into load states; it returns false for
 * everything else, which the session hands on to script modules and commands.
 */
package com.beldanex.siref.v3

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.beldanex.siref.EngineLoadStatus
import com.beldanex.siref.LogHub
import com.beldanex.siref.Reporter
import com.beldanex.siref.internal.EngineReporter

class EngineHost(
    private val context: Context,
    private val reporter: Reporter,
    private val timeoutMillis: Long,
    private val state: SirefState,
    private val messageManager: MessageManager,
    private val monitor: EngineMonitor
) {
    private val handler = Handler(Looper.getMainLooper())
    private var engineReporter: EngineReporter? = null
    private var pendingInit: String? = null
    private var sceneReady = false
    private var released = false

    private val timeout = Runnable {
        if (sceneReady || released) return@Runnable
        if (state.isActive()) {
            monitor.updateStatus(EngineLoadStatus.LOAD_SCENE_TIME_OUT)
        } else {
            monitor.updateStatus(EngineLoadStatus.INIT_ENGINE_ERROR, "engine not ready")
        }
    }

    private val readyListener = object : DisposeStateListener {
        override fun onStateChanged(state: Int) {
            if (state == 1) onEngineReady()
        }
    }

    init {
        state.addListener(readyListener)
    }

    fun startProcess(processId: String, enabled: Boolean, extras: Map<String, Any>?) {
        monitor.updateStatus(EngineLoadStatus.LOAD_PACKAGE_START)
        val init = JSONObject()
        extras?.let { init.putAll(it) }
        init["pid"] = processId
        init["enabled"] = enabled
        pendingInit = init.toJSONString()
        sceneReady = false
        handler.removeCallbacks(timeout)
        handler.postDelayed(timeout, timeoutMillis)
        if (state.isActive()) onEngineReady()
    }

    private fun onEngineReady() {
        if (released) return
        monitor.updateStatus(EngineLoadStatus.INIT_ENGINE_FINISHED)
        if (engineReporter == null) engineReporter = EngineReporter(reporter)
        val init = pendingInit ?: return
        pendingInit = null
        messageManager.send("LuaManager", "Init", init)
        monitor.updateStatus(EngineLoadStatus.LUA_INIT)
    }

    fun handleMessage(type: String, method: String, data: String): Boolean {
        when {
            type == "SceneManager" && method == "onReady" -> {
                sceneReady = true
                handler.removeCallbacks(timeout)
                monitor.updateStatus(EngineLoadStatus.SCENE_READY)
            }
            type == "SceneManager" && method == "onError" -> {
                handler.removeCallbacks(timeout)
                monitor.updateStatus(EngineLoadStatus.LOAD_SCENE_ERROR, data)
            }
            type == "LuaManager" && method == "OnVerifySignatureError" -> {
                monitor.updateStatus(EngineLoadStatus.VERIFY_LUA_ERROR, data)
            }
            type == "ARRecord" && method == "IdentificationPlane" -> {
                monitor.updateStatus(EngineLoadStatus.IDENTIFICATION_PLANE)
            }
            type == "UnityLog" -> {
                val json = runCatching { JSON.parseObject(method) }.getOrNull() ?: JSONObject()
                val params = json.filterKeys { it != "logId" }.mapValues { "${it.value}" }
                LogHub.statistics().event(json.getString("logId"), null, params)
            }
            // Process connect/disconnect notes: the bridge already reports a lost process.
            type == "Engine" -> LogHub.logger.debug("UnityEngineTag", "engine $method")
            else -> return false
        }
        return true
    }

    fun release() {
        released = true
        handler.removeCallbacks(timeout)
        state.removeListener(readyListener)
        engineReporter?.pause()
    }
}
