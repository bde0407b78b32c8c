/*
 * Hosts an H5VideoPlayerFragment as a full-screen player screen with a title bar, started from a
 * fastjson parameter object. launch copies the parameters into the intent and derives a container
 * id from that intent. It hands the id to the caller before starting the screen. onCreate then
 * stores the screen under that id in a shared weak-reference map, and onDestroy removes it, so
 * other code can find a live screen through getActivities and drive playback through it.
 */
package com.beldanex.fans.biz.mediadetail.h5video

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.alibaba.fastjson.JSONObject
import com.beldanex.fans.R
import com.beldanex.fans.basic.FansBaseActivity
import com.beldanex.fans.basic.container.activity.title.DefaultCustomTitleView
import com.beldanex.fans.basic.container.activity.title.TitleView
import com.beldanex.fans.biz.mediadetail.h5video.ui.main.H5VideoPlayerFragment
import java.lang.ref.WeakReference

class H5VideoPlayerActivity : FansBaseActivity<H5VideoPlayerFragment>() {

    override fun getFragmentClass(): Class<out H5VideoPlayerFragment> {
        return H5VideoPlayerFragment::class.java
    }

    override fun shouldShowTitleBar(): Boolean {
        return true
    }

    override fun shouldShowNavigationBar(): Boolean {
        // A missing extra counts as hidden, so the navigation bar shows only when the launcher
        // passed false.
        return !intent.getBooleanExtra("isNavigationBarHidden", true)
    }

    override fun isFullScreen(): Boolean {
        return true
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the extra the id is 0, and a later screen stored under the same id replaces the
        // earlier entry.
        val containerId = intent.getIntExtra("containerId", 0)
        activityRefs[containerId] = WeakReference(this)
    }

    override fun createTitleView(): TitleView {
        val titleView = DefaultCustomTitleView(getHostActivity())
        titleView.setLeftChildView(titleView.view.findViewById(R.id.iv_left))
        return titleView
    }

    override fun finish() {
        super.finish()
        // The exit animation is replaced only for screens launched with animation "present",
        // matching the enter animation that launch applied.
        if (intent.getStringExtra("animation") == "present") {
            overridePendingTransition(0, R.anim.activity_push_anim_exit)
        }
    }

    public override fun onDestroy() {
        super.onDestroy()
        val containerId = intent.getIntExtra("containerId", 0)
        activityRefs.remove(containerId)
    }

    fun pausePlayback() {
        mBaseFragment?.pauseVideo()
    }

    fun resumePlayback() {
        mBaseFragment?.startVideo()
    }

    /**
     * Passes flag unchanged as the seekVideo argument; like the two methods above, it does nothing
     * while mBaseFragment is null.
     */
    fun setFragmentFlag(flag: Int) {
        mBaseFragment?.seekVideo(flag)
    }

    companion object {
        // Open player screens, keyed by the container id handed to the caller on launch.
        private val activityRefs = mutableMapOf<Int, WeakReference<H5VideoPlayerActivity>>()
        fun getActivities(): Map<Int, WeakReference<H5VideoPlayerActivity>> {
            return activityRefs
        }

        fun launch(
            activity: Activity,
            params: JSONObject,
            container: (containerId: Int) -> Unit = {}
        ) {
            val animation = params.getString("animation")
            val present = animation == "present"
            // getBoolean yields null when the key is absent, which falls back to hidden.
            val isNavigationBarHidden: Boolean = params.getBoolean("isNavigationBarHidden") ?: true
            val intent = Intent(activity, H5VideoPlayerActivity::class.java)
            // The id is the new intent's hash code and reaches the caller before startActivity, so
            // the caller holds it before the screen stores itself in the map.
            val containerId = intent.hashCode()
            container(containerId)
            intent.putExtra("param", params.toJSONString())
            intent.putExtra("isNavigationBarHidden", isNavigationBarHidden)
            intent.putExtra("containerId", containerId)
            intent.putExtra("animation", animation)
            activity.startActivity(intent)
            if (present) {
                activity.overridePendingTransition(
                    R.anim.activity_push_anim_enter,
                    R.anim.activity_push_anim_exit
                )
            }
        }
    }
}
