/*
 * Hosts FansAREngineFragment in a Unity-enabled activity that is locked to portrait and shown full
 * screen. onCreate adjusts the window attributes on API 28 and above and fixes the orientation.
 * hideSystemUi runs on every resume and every focus change, since the system bars can come back
 * and the flags must be set again.
 */
package com.beldanex.fans.biz.argallery

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.beldanex.fans.basic.FansUnityBaseActivity
import com.beldanex.fans.util.logDebug
import compat.CutoutHelper

class FansAREngineActivity : FansUnityBaseActivity<FansAREngineFragment>() {
    override fun getFragmentContainerId(): Int {
        return 0
    }

    override fun getFragmentClass(): Class<out FansAREngineFragment> {
        return FansAREngineFragment::class.java
    }

    override fun onUnityReady() {
    }

    override fun isUnityEnabled(): Boolean {
        return true
    }

    fun hideSystemUi() {
        // Sticky immersive mode lets the bars show briefly on a swipe and then hide again. The
        // layout flags keep the content laid out as if the bars were hidden, so it does not jump.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        logDebug("UnityEngineTag", "FansAREngineActivity onCreate")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // adjust the window attributes on API 28 and above
            val params: WindowManager.LayoutParams = window.attributes
            CutoutHelper.setMode(params, 1)
            // The copied attributes only take effect once they are assigned back to the window.
            window.attributes = params
        }
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onResume() {
        super.onResume()
        hideSystemUi()
        logDebug("UnityEngineTag", "FansAREngineActivity onResume")
    }


    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        hideSystemUi()
    }
}
