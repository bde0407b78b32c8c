/*
 * Reads the host activity's launch extras, fixes the screen orientation, and starts a
 * UxrUnityPlayerController inside the engineContainer frame. It then records a tracking event
 * tagged with the scenario id. The extras and the controller are lazy, so they are read on first
 * use, which needs the fragment to be attached. Configuration changes are passed on to the same
 * controller.
 */
package com.beldanex.fans.engine

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.beldanex.fans.basic.FansUTFragment
import com.beldanex.fans.util.logDebug
import com.beldanex.fans.foundation.logger.SpmTracker

class EngineContainerFragment : FansUTFragment() {

    /**
     * A missing activity, extras bundle or key gives an empty id, which is still passed to the
     * controller and the tracker.
     */
    private val bizId: String by lazy {
        activity?.intent?.extras?.getString("scenarioId") ?: ""
    }

    private val sceneType: String by lazy {
        // Defaults to SPACE when the extra is absent.
        activity?.intent?.extras?.getString("loadingSceneType") ?: "SPACE"
    }

    /**
     * Only the exact lowercase value landscape selects landscape. Any other value, or no extra at
     * all, means portrait.
     */
    private val landscape: Boolean by lazy {
        activity?.intent?.extras?.getString("orientation") == "landscape"
    }

    /**
     * requireActivity throws if the fragment is detached when this is first read.
     */
    private val uxrUnityPlayerController: UxrUnityPlayerController by lazy {
        UxrUnityPlayerController(requireActivity(), sceneType, bizId)
    }

    override fun getLayoutId(): Int {
        return com.beldanex.fans.R.layout.fragment_fans_engine_container
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // Orientation is requested before the player launches, and the request goes through the
        // activity's setRequestedOrientation override.
        setOrientationLandscape(landscape)
        val container = mContentView.findViewById<FrameLayout>(com.beldanex.fans.R.id.engineContainer)
        val uxrUnityPlayerController = this.uxrUnityPlayerController
        // The !! throws if the layout has no engineContainer view.
        uxrUnityPlayerController.launchIn(container!!)
        SpmTracker.trackEvent(this, "a2811.b57118.c311993", mapOf("Merchant_ID" to bizId))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // If initView has not run yet, reading the lazy controller here creates it.
        uxrUnityPlayerController.onConfigurationChanged(newConfig)
    }

    override fun isTrackPage(): Boolean {
        return true
    }

    override fun getPageSpmId(): String {
        return "a2811.b57118"
    }

    @SuppressLint("SourceLockedOrientationActivity")
    fun setOrientationLandscape(landscape: Boolean) {
        activity?.let { activity ->
            logDebug("UnityEngineTag", "setOrientationLandscape: $landscape")
            if (landscape) {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } else {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }
}
