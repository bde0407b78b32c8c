/*
 * Hosts an engine player inside a fragment that starts locked to landscape, reads the item and
 * owner ids from the launching intent and launches the player controller into the layout's
 * container. Controller callbacks report load and dialog events to tracking and, on completion,
 * place the back button and possibly an AR entry button over the window. Tapping that button asks
 * for the camera permission, marks AR as ready and requests portrait. The resulting portrait
 * configuration change applies the AR config, unloads the "AR" module and tells the engine about
 * the new orientation.
 */
package com.beldanex.fans.biz.argallery

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.alibaba.fastjson.JSONObject
import com.beldanex.fans.R
import com.beldanex.fans.basic.FansUTFragment
import com.beldanex.kui.DensityUtils as DisplayUtils
import com.beldanex.fans.basic.util.PermissionHelper
import com.beldanex.fans.engine.UxrControllerState
import com.beldanex.fans.engine.UxrControllerUI
import com.beldanex.fans.engine.UxrUnityPlayerController
import com.beldanex.fans.util.ConfigUtil
import com.beldanex.fans.util.logDebug
import com.beldanex.fans.util.logError
import com.beldanex.kui.DensityUtils
import com.beldanex.siref.ArConfig
import com.beldanex.siref.Module

import config.RuleConfigStore

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import com.beldanex.fans.foundation.logger.SpmTracker

import kotlin.Pair

@SuppressLint("CheckResult")
class FansAREngineFragment : FansUTFragment() {

    /**
     * Created on first access: either when initArButton adds it, or when a portrait configuration
     * change hides it.
     */
    private val arButton: ImageView by lazy {
        ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setImageResource(R.drawable.ar_entrance)
            setOnClickListener {
                SpmTracker.click(this, "a2811.b56337.c307329.d316857")
                activity?.let {
                    // A denied permission does nothing; a grant flags AR as ready before
                    // requesting portrait, so onConfigurationChanged sees the flag when the
                    // rotation arrives.
                    PermissionHelper.requestPermissions(it, Manifest.permission.CAMERA).subscribe {
                        if (it) {
                            v22ArReady = true
                            setLandscape(false)
                        }
                    }
                }
            }
        }
    }
    /**
     * Uses requireView, so it is only valid once the fragment's view exists.
     */
    private val arLayout: FrameLayout by lazy { requireView().findViewById<FrameLayout>(R.id.arEngineContainer) }
    /**
     * Kept as a separate Lazy so layoutBackButton can ask isInitialized() and add the view only
     * once.
     */
    private val backButtonDelegate = lazy {
        ImageView(context).apply {
            setPadding(DisplayUtils.dp(6f), DisplayUtils.dp(6f), DisplayUtils.dp(6f), DisplayUtils.dp(6f))
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setImageResource(R.drawable.ic_back_light_m)
            setOnClickListener {
                trackExit()
                activity?.finish()
            }
        }
    }
    private val backButton: ImageView by backButtonDelegate
    /**
     * Set to true once the controller reports Completed.
     */
    var loaded = false
    /**
     * True only after a camera permission grant; cleared again by setLandscape(true). It gates the
     * AR setup on portrait changes.
     */
    private var v22ArReady = false
    /**
     * Resolved lazily under the app files directory using the controller's package path, so the
     * controller must already exist.
     */
    private val configDir: String by lazy {
        requireContext().filesDir.absolutePath + "/siref/" +
                playerController.getPackagePath() +
                "/Algorithm/config/"
    }
    private var nftId = ""
    private var ownerUid = ""
    private val playerKey: String = RuleConfigStore.playerKey
    private val resourceLoader = ArResourceLoader()
    private var startTime = System.currentTimeMillis()

    /**
     * nftId is read when this lazy first runs, so the first access must come after onViewCreated
     * assigns it; launchIn there is that first access.
     */
    private val playerController: UxrUnityPlayerController by lazy {
        UxrUnityPlayerController(requireActivity(), playerKey, nftId).apply {
            setExtraPairs(buildScriptHandlers())        // 1. 注入 NativeMessage
            setResourceLoader { loadResource() }        // 2. AR 资源按需加载
            setStateListener { state ->                 // 3. 页面级打点联动
                when (state) {
                    UxrControllerState.Load -> SpmTracker.expose(this, "a2811.b56337.c305283.d311821")
                    UxrControllerState.LoadError -> SpmTracker.expose(this, "a2811.b56337.c305283.d311824")
                    UxrControllerState.DownloadError -> SpmTracker.expose(this, "a2811.b56337.c305283.d311822")
                    // Marks the load as done, places the back button for landscape and offers the
                    // AR button on the activity's decor view, so it sits above the whole window.
                    UxrControllerState.Completed -> {
                        SpmTracker.expose(this, "a2811.b56337.c305283.d311823")
                        loaded = true
                        layoutBackButton(true)
                        activity?.let {
                            initArButton(it.window.decorView as ViewGroup)
                        }
                    }
                    else -> {}
                }
            }
            setUiInterceptor { ui ->                    // 4. Popup 埋点
                when (ui) {
                    UxrControllerUI.ShowNonWifiDialog -> {
                        SpmTracker.expose(this@FansAREngineFragment, "a2811.b56337.c305288")
                        SpmTracker.expose(this@FansAREngineFragment, "a2811.b56337.c305288.d311819")
                        SpmTracker.expose(this@FansAREngineFragment, "a2811.b56337.c305288.d311820")
                    }
                    UxrControllerUI.RefuseDownload -> SpmTracker.click(this@FansAREngineFragment, "a2811.b56337.c305288.d311819")
                    UxrControllerUI.AgreeDownload -> SpmTracker.click(this@FansAREngineFragment, "a2811.b56337.c305288.d311820")
                    UxrControllerUI.ClickQuit -> trackExit()
                    else -> {}
                }
                false  // Fragment 版不拦截任何 UI
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_fans_ar_engine

    override fun getPageSpmId(): String {
        return "a2811.b56337"
    }

    override fun isTrackPage(): Boolean {
        return true
    }

    /**
     * Landscape is requested first, which also clears the AR-ready flag; the intent extras must be
     * read before launchIn builds the controller.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setLandscape(true)

        nftId = requireActivity().intent.getStringExtra("nftid").orEmpty()
        RuleConfigStore.previewId = requireActivity().intent.getStringExtra("previewid").orEmpty()
        ownerUid = requireActivity().intent.getStringExtra("owneruid").orEmpty()

        playerController.launchIn(arLayout)
        SpmTracker.expose(this, "a2811.b56337.c305283")
        SpmTracker.expose(this, "a2811.b56337.c305287")

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only the change to portrait is handled; changes to other orientations do nothing here.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            arButton.visibility = View.GONE
            // Moves the back button down by the status bar height, which is now visible.
            layoutBackButton(false)
            if (!v22ArReady) return
            // Runs after a 50 ms delay on a global coroutine, so the fragment may have gone by
            // then; invokeEngineScript checks the activity for that reason.
            val dir = configDir
            GlobalScope.launch {
                delay(50)
                // The first two ids become the first two ArConfig arguments, along with configDir.
                ArResourcePaths.getResourcePaths().also {
                    playerController.getEngine()
                        .applyArConfig(ArConfig(it[0], it[1], dir))
                    playerController.getEngine().unloadModule("AR")
                }
                invokeEngineScript(
                    "NativeMessageManager",
                    "OnScreenOrientationChanged",
                    "Portrait"
                )
                SpmTracker.expose(this@FansAREngineFragment, "a2811.b56337.c307052")
            }
        }
    }

    private fun initArButton(activityView: ViewGroup) {
        // A missing config gives null, which shows no button.
        val enableAr = resourceLoader.getConfig()?.enableAr
        val insightAllowed = ConfigUtil.getString("insight_allowed_list", "false")
        logDebug("UnityEngineTag", "initArBtn enableAr:$enableAr insightAllowed:$insightAllowed")
        // The button needs enableAr to be true and the remote string to be exactly "true"; an
        // absent key falls back to "false".
        if (enableAr != null && enableAr && TextUtils.equals(insightAllowed, "true")) {
            // A 32dp square pinned to the right, 16dp from the edge and 17dp from the top.
            activityView.addView(arButton, FrameLayout.LayoutParams(DisplayUtils.dp(32f), DisplayUtils.dp(32f)).apply {
                gravity = Gravity.RIGHT
                rightMargin = DisplayUtils.dp(16f)
                topMargin = DisplayUtils.dp(17f)
            })
            SpmTracker.expose(arButton, "a2811.b56337.c307329")
        }
    }

    private fun trackExit() {
        SpmTracker.expose(this, "a2811.b56337.c305287.d311818")
        SpmTracker.click(this, "a2811.b56337.c305287.d311818")
    }

    /**
     * Going to landscape clears the AR flag, so a later portrait change runs the AR setup only
     * after a new permission grant.
     */
    private fun setLandscape(isLandscape: Boolean) {
        if (isLandscape) {
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            v22ArReady = false
        } else {
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * Called by the controller when it needs resources: it passes the ids, prepares, and starts a
     * load only if the loader is not ready yet.
     */
    private fun loadResource() {
        resourceLoader.setIds(nftId, ownerUid)
        resourceLoader.prepare()
        if (resourceLoader.isReady()) return
        resourceLoader.load {}
    }

    /**
     * Sends only while the activity is attached and not finishing; otherwise the call is logged
     * and dropped.
     */
    private fun invokeEngineScript(objectName: String, methodName: String, data: String) {
        if (activity != null && activity?.isFinishing == false) {
            playerController.getEngine().sendLegacyMessage(objectName, methodName, data)
        } else {
            logError(
                "UnityEngineTag",
                "FansAREngineFragment ignore InvokeEngineScript $objectName, $methodName, $data"
            )
        }
    }

    /**
     * Registers one module named "NativeMessage" whose handler returns the loader's config as
     * JSON, or an empty JSONObject when no config is loaded yet.
     */
    private fun buildScriptHandlers(): List<Pair<String, Module>> {
        val handler = ScriptHandler {
            if (resourceLoader.getConfig() != null) ArEngineUtils.toJson(resourceLoader.getConfig()!!) else JSONObject()
        }
        return listOf("NativeMessage" to handler)
    }

    /**
     * A 30dp square pinned top-left with a 16dp left margin; the top margin is 17dp in landscape
     * and 17dp plus the status bar height in portrait.
     */
    private fun layoutBackButton(landscape: Boolean) {
        val params = FrameLayout.LayoutParams(DisplayUtils.dp(30f), DisplayUtils.dp(30f)).apply {
            gravity = Gravity.LEFT
            leftMargin = DisplayUtils.dp(16f)
            topMargin = DisplayUtils.dp(17f) + if (landscape) 0 else DensityUtils.statusBarHeight()
        }
        // On the first call the button is added to the container; after that only its layout
        // params are replaced.
        if (!backButtonDelegate.isInitialized()) {
            arLayout.addView(backButton, params)
        } else {
            backButton.layoutParams = params
        }
    }
}
