/*
 * Debug builds: a small label over an H5 page naming the page and the version of its resources.
 * One label per screen; showing again replaces its text.
 */
package com.beldanex.fans.util

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

object H5DebugInfo {
    private const val TAG = "h5_debug_info"

    @JvmStatic
    fun show(activity: Activity?, pageName: String, version: String) {
        val content = activity?.findViewById<ViewGroup>(android.R.id.content) ?: return
        activity.runOnUiThread {
            val label = content.findViewWithTag<TextView>(TAG) ?: TextView(activity).apply {
                tag = TAG
                setTextColor(Color.WHITE)
                setBackgroundColor(0x80000000.toInt())
                content.addView(this, FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.START))
            }
            label.text = "$pageName\nversion: $version"
        }
    }
}
