/*
 * Runs one engine scene of a screen. launchIn (or attachTo) registers the app's engine commands,
 * builds an EngineManager3 session bound to the activity's lifecycle with the screen's script
 * modules, puts the engine surface into the container, runs the screen's resource loader off the
 * main thread and then starts the scene's process (sceneKey, with bizId as an extra). The
 * session's load states become UxrControllerStates for the state listener: Load at start,
 * Completed when the scene is ready, LoadError when the engine or the scene fails. The engine
 * script's space detail (the room detail it hands to the "RpcConverter" module) goes to the space
 * detail listener, and its UI requests named as a UxrControllerUI ("UI" "ClickQuit") to the UI
 * interceptor. getScriptBridge sends native messages to the scene's scripts.
 */
package com.beldanex.fans.engine

import android.app.Activity
import android.content.res.Configuration
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.beldanex.fans.util.logDebug
import com.beldanex.siref.EngineLoadStatus
import com.beldanex.siref.Module
import com.beldanex.siref.v3.EngineManager3
import com.beldanex.siref.v3.EngineStatusListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UxrUnityPlayerController(
    private val activity: Activity,
    private val sceneKey: String,
    var bizId: String
) {
    private var extraPairs: List<Pair<String, Module>> = emptyList()
    private var resourceLoader: (() -> Unit)? = null
    private var stateListener: ((UxrControllerState) -> Unit)? = null
    private var uiInterceptor: ((UxrControllerUI) -> Boolean)? = null
    private var spaceDetailListener: ((JSONObject) -> Unit)? = null
    private var state: UxrControllerState? = null

    private val monitor = object : EngineStatusListener {
        override fun onStatusChanged(status: EngineLoadStatus, msg: String?) {
            logDebug("UnityEngineTag", "uxr $sceneKey status $status $msg")
            when (status) {
                EngineLoadStatus.SCENE_READY -> updateState(UxrControllerState.Completed)
                EngineLoadStatus.INIT_ENGINE_ERROR,
                EngineLoadStatus.LOAD_SCENE_TIME_OUT,
                EngineLoadStatus.LOAD_SCENE_ERROR,
                EngineLoadStatus.VERIFY_LUA_ERROR,
                EngineLoadStatus.ENGINE_PROCESS_ERROR -> updateState(UxrControllerState.LoadError)
                else -> {}
            }
        }
    }

    private val session: EngineManager3 by lazy {
        EngineCommands.register()
        val builder = EngineManager3.builder(activity).setDelegate(monitor).setPairs(extraPairs)
        (activity as? LifecycleOwner)?.let { builder.setLifecycle(it.lifecycle) }
        builder.build().also { it.addMessageListener(::onEngineMessage) }
    }

    private fun onEngineMessage(type: String, method: String, data: String) {
        if (type == "RpcConverter" && method == "queryGalleryRoomDetail") {
            runCatching { JSON.parseObject(data) }.getOrNull()?.let { spaceDetailListener?.invoke(it) }
        } else if (type == "UI") {
            UxrControllerUI.values().find { it.name == method }?.let { uiInterceptor?.invoke(it) }
        }
    }

    /** Sends native messages to the scene's scripts, wrapped for LuaManager.OnNativeMessage. */
    inner class ScriptBridge {
        fun invokeScript(type: String, method: String, data: String) {
            session.sendLegacyMessage(type, method, data)
        }
    }

    private val scriptBridge = ScriptBridge()

    fun setExtraPairs(pairs: List<Pair<String, Module>>) {
        extraPairs = pairs
    }

    fun setResourceLoader(loader: () -> Unit) {
        resourceLoader = loader
    }

    fun setStateListener(listener: (UxrControllerState) -> Unit) {
        stateListener = listener
    }

    fun setUiInterceptor(interceptor: (UxrControllerUI) -> Boolean) {
        uiInterceptor = interceptor
    }

    fun setSpaceDetailListener(listener: (JSONObject) -> Unit) {
        spaceDetailListener = listener
    }

    fun getEngine(): EngineManager3 = session

    fun getScriptBridge(): ScriptBridge = scriptBridge

    fun getSceneKey(): String = sceneKey

    /** The scene's package folder under the engine's package root (PackageStorage). */
    fun getPackagePath(): String = sceneKey

    fun attachTo(container: FrameLayout) = launchIn(container)

    fun launchIn(container: ViewGroup) {
        val frame = container as? FrameLayout ?: FrameLayout(container.context).also {
            container.addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        session.attachSurface(frame)
        updateState(UxrControllerState.Load)
        val start = {
            session.startProcess(sceneKey, true, mapOf("bizId" to bizId))
        }
        val loader = resourceLoader
        val owner = activity as? LifecycleOwner
        if (loader == null || owner == null) {
            loader?.invoke()
            start()
            return
        }
        owner.lifecycleScope.launch {
            val loaded = withContext(Dispatchers.IO) { runCatching { loader() } }
            if (loaded.isFailure) {
                logDebug("UnityEngineTag", "uxr resource load failed: ${loaded.exceptionOrNull()}")
                updateState(UxrControllerState.DownloadError)
            } else {
                start()
            }
        }
    }

    fun onConfigurationChanged(newConfig: Configuration) {
        val landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        session.notifyOrientationChanged(if (landscape) "Landscape" else "Portrait")
    }

    private fun updateState(newState: UxrControllerState) {
        if (state == newState) return
        state = newState
        stateListener?.invoke(newState)
    }
}
