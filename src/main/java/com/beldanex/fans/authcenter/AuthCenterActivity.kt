/*
 * Takes the URI from the launching intent, turns it into a Request, passes it to an AuthPipeline
 * and then finishes itself. onCreate registers a listener on AuthEventBus, and onDestroy removes
 * it. While registered, a return to the foreground cancels the pipeline unless
 * AppFlags.skipAuthCancel is set. After start returns, the activity finishes at once if
 * HomeActivity is in the activity stack. Otherwise it waits 50 ms, opens the home page if
 * shouldOpenHome allows it, and then finishes.
 */
package com.beldanex.fans.authcenter

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import androidx.lifecycle.lifecycleScope
import com.beldanex.fans.R
import com.beldanex.fans.authcenter.meta.Request
import com.beldanex.fans.authcenter.pipeline.AuthPipeline
import com.beldanex.fans.basic.ActivityStackManager
import com.beldanex.fans.basic.AppFlags
import com.beldanex.fans.basic.FansBaseActivity
import com.beldanex.fans.basic.util.AuthEventBus
import com.beldanex.fans.basic.util.AuthEventTracker
import com.beldanex.fans.pagerouter.PageRouteManager
import com.beldanex.fans.uicontroller.HomeActivity
import kotlinx.coroutines.launch

class AuthCenterActivity : FansBaseActivity<AuthCenterFragment>() {
    /**
     * Built on first use, so the coroutine in onCreate and a later cancelAuth call share one
     * instance.
     */
    private val pipeline: AuthPipeline by lazy {
        AuthPipeline()
    }

    override fun getThemeResId(): Int {
        return R.style.GalleryDrawerWebViewActivity
    }

    override fun getFragmentClass(): Class<out AuthCenterFragment> {
        return AuthCenterFragment::class.java
    }

    override fun shouldShowToolbar(): Boolean {
        return false
    }

    override fun isImmersive(): Boolean {
        return true
    }

    override fun getToolbarHeight(): Int {
        return 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AuthEventBus.getInstance().register(foregroundListener)

        // The stack check waits until start returns, so the activity stays open while the pipeline
        // call runs.
        lifecycleScope.launch {
            val request = Request.fromUri(this@AuthCenterActivity, intent.data)
            pipeline.start(request)
            if (!ActivityStackManager.getInstance().contains(HomeActivity::class.java)) {
                // 栈中没有首页时，延迟后按需打开首页再结束
                Handler(mainLooper).postDelayed({
                    if (ActivityStackManager.getInstance().shouldOpenHome()) {
                        PageRouteManager.goHome(this@AuthCenterActivity)
                    }
                    finish()
                }, 50)
            } else {
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AuthEventBus.getInstance().unregister(foregroundListener)
    }

    fun cancelAuth() {
        pipeline.cancel()
    }

    /**
     * The same instance must be passed to register and unregister, so it is kept in a field and
     * not created per call.
     */
    private val foregroundListener = ForegroundListener()

    private inner class ForegroundListener : AuthEventBus.AuthEventListener {
        override fun onAppForeground() {
            AuthEventTracker.onAppForeground(this)
            // When the flag is set, foreground events are only tracked and the pipeline keeps
            // running.
            if (AppFlags.skipAuthCancel) {
                return
            }
            cancelAuth()
        }

        override fun onAppBackground() {
            AuthEventTracker.onAppBackground(this)
        }
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity, uri: Uri) {
            val intent = Intent(activity, AuthCenterActivity::class.java)
            intent.data = uri
            activity.startActivity(intent)
        }
    }
}
