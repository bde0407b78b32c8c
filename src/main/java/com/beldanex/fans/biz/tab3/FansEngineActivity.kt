/*
 * Hosts FansEngineFragment in a Unity-enabled base activity and keeps it in portrait and
 * full-screen immersive mode. The immersive flags are set again on every resume and on every
 * window focus change. Orientation requests from the UnityMain thread are dropped, so the portrait
 * setting from onCreate stays in place. A static listener, set through setIntentListener, receives
 * each intent that arrives through onNewIntent.
 */
package com.beldanex.fans.biz.tab3

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.beldanex.fans.basic.FansUnityBaseActivity
import com.beldanex.fans.util.logDebug
import com.beldanex.siref.LogHub

class FansEngineActivity : FansUnityBaseActivity<FansEngineFragment>() {

    companion object {
        /**
         * Lives in the companion object, so it outlasts any single activity instance and holds at
         * most one listener. Each call replaces the previous one, and passing null clears it.
         */
        private var intentListener: ((intent: Intent?) -> Unit)? = null

        fun setIntentListener(function: ((intent: Intent?) -> Unit)?) {
            intentListener = function
        }

        /** Opens the space of a gallery; a preview id shows that preview instead. */
        @JvmStatic
        fun start(context: Context, galleryId: String?, previewId: String?) {
            val intent = Intent(context, FansEngineActivity::class.java)
                .putExtra("galleryId", galleryId).putExtra("previewId", previewId)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }


    override fun getFragmentClass(): Class<out FansEngineFragment> {
        return FansEngineFragment::class.java
    }

    override fun getLayoutResId() = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logDebug("UnityEngineTag", "FansEngineActivity onCreate")
        //全面屏手机适配，允许内容与摄像头重合
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            // On API 28 and above, lets content extend into the display cutout along the short
            // edges.
            val lp = window.getAttributes()
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.setAttributes(lp)
        }
        //设置屏幕竖屏
        requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // The saved state is non-null only when the system recreates the activity, so this logs a
        // rebuild event only in that case.
        savedInstanceState?.let {
            LogHub.logger().event("EngineActivity", null, mapOf("type" to "rebuild"))
        }
    }

    /**
     * 在此处做沉浸式
     */
    override fun onResume() {
        super.onResume()
        applyImmersiveMode()
        logDebug("UnityEngineTag", "FansEngineActivity onResume")

    }

    // 隐藏状态栏和导航栏，滑动边缘时临时显示
    private fun applyImmersiveMode() {
        // Hides the status bar and the navigation bar and lays content out beneath them. With the
        // sticky flag, an edge swipe shows the bars only for a moment.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        applyImmersiveMode()
    }

    override fun onDestroy() {
        super.onDestroy()
        logDebug("UnityEngineTag", "FansEngineActivity onDestroy")
    }

    override fun onPause() {
        super.onPause()
        logDebug("UnityEngineTag", "FansEngineActivity onPause")

    }

    // 忽略来自 Unity 主线程的转屏请求
    override fun setRequestedOrientation(requestedOrientation: Int) {
        // Only requests made from the thread named UnityMain are dropped. The main thread and
        // every other thread still reach the system.
        if (Thread.currentThread().name == "UnityMain") {
            return
        }
        super.setRequestedOrientation(requestedOrientation)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        logDebug("UnityEngineTag", "FansEngineActivity onNewIntent ${FansEngineActivity.intentListener}")
        // Does nothing when no listener is set, and the intent passed on may be null.
        FansEngineActivity.intentListener?.invoke(intent)
    }

    override fun onUnityReady() {

    }

    override fun isUnityEnabled() = true

}
