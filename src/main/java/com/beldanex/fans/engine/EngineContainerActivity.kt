/*
 * Hosts EngineContainerFragment as a full-screen activity with no layout of its own, and keeps the
 * window immersive. On Android P and later it lets content extend into the display cutout. It
 * hides the system bars again whenever the activity resumes or regains focus. It also drops
 * orientation requests that come from the UnityMain thread.
 */
package com.beldanex.fans.engine

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.beldanex.fans.basic.FansUnityBaseActivity
import com.beldanex.fans.util.logDebug
import compat.CutoutHelper

class EngineContainerActivity : FansUnityBaseActivity<EngineContainerFragment>() {
    override fun getFragmentClass(): Class<out EngineContainerFragment> = EngineContainerFragment::class.java

    override fun isFullScreen(): Boolean = true

    override fun getLayoutId(): Int = 0

    override fun initView() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logDebug("UnityEngineTag","FansEngineContainerActivity onCreate")
        // Cutout modes exist only from API 28. The attributes are read, changed and assigned back
        // so that the window applies the new mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = window.attributes
            CutoutHelper.setMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES)
            window.attributes = lp
        }
    }

    override fun onPause() {
        super.onPause()
        logDebug("UnityEngineTag","FansEngineContainerActivity onPause")
    }

    override fun onResume() {
        super.onResume()
        // Bars that appeared while the activity was paused are hidden again on return.
        hideSystemUi()
        logDebug("UnityEngineTag","FansEngineContainerActivity onResume")
    }

    override fun onStop() {
        super.onStop()
        logDebug("UnityEngineTag","FansEngineContainerActivity onStop")
    }

    /**
     * Focus can come back after dialogs or system panels have shown the bars, so the bars are
     * hidden again here as well.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        hideSystemUi()
    }

    /**
     * In sticky immersive mode, bars the user swipes in slide out again on their own. The layout
     * flags keep the content sized as if the bars were hidden, so the Unity view does not resize
     * when they appear.
     */
    fun hideSystemUi() {
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    // Lay the content out stably so that it
                    // doesn't resize when the system bars hide and show.
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    // Hide the nav bar and status bar
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    )
    }

    // Orientation requests made on the Unity main thread are ignored
    override fun setRequestedOrientation(requestedOrientation: Int) {
        // The thread is matched by exact name. Calls from other threads, such as the fragment's
        // orientation setup, still reach super.
        val isUnityThread = Thread.currentThread().name == "UnityMain"
        if (isUnityThread) return
        super.setRequestedOrientation(requestedOrientation)
    }
}
