/*
 * Hosts VideoH5ScrollFragment full-screen with a transparent status bar. start() first resets the
 * adapter of any instance that is already open, then always launches a new one.
 */
package com.beldanex.fans.biz.feed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.beldanex.fans.basic.ActivityStackManager
import com.beldanex.fans.basic.FansBaseActivity

class H5VideoScrollActivity : FansBaseActivity<VideoH5ScrollFragment>() {
    companion object {
        fun start(activity: Activity, bundle: Bundle?) {
            // An already open instance is refreshed before the new one is launched
            ActivityStackManager.getInstance()
                .findActivity(H5VideoScrollActivity::class.java)?.let { activity ->
                    activity.refreshFragment()
                }

            // Here activity means the caller again, not the found instance that the let block
            // shadowed.
            val intent = Intent(activity, H5VideoScrollActivity::class.java)
            if (bundle != null) {
                intent.putExtras(bundle)
            }
            activity.startActivity(intent)
        }
    }

    override fun getFragmentClass(): Class<out VideoH5ScrollFragment> {
        return VideoH5ScrollFragment::class.java
    }

    private fun refreshFragment() {
        // If the fragment is null, nothing is reset.
        mBaseFragment?.resetAdapter()
    }

    override fun isTransparentStatusBar(): Boolean {
        return true
    }

    override fun isFullScreen(): Boolean {
        return true
    }
}
