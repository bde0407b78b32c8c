/*
 * Opens the gallery's SKU_REPUTATION link from its ext info, logging the click first.
 */
package com.beldanex.fans.biz.tab3

import android.view.View

import com.beldanex.fans.pagerouter.PageRouteManager

import com.beldanex.fans.foundation.logger.SpmTracker

class ShowBulletinsClickListener(private val shakeView: View,private val layout:GalleryMainCoverLayout) : View.OnClickListener {
    override fun onClick(v: View) {
        shakeView.isClickable = false//防止连续点击，1秒后恢复
        SpmTracker.trackClick(v, "a2811.b52311.c125310.d259903")
        layout.gallery?.extInfo()?.get("SKU_REPUTATION")?.let { PageRouteManager.gotoPage(layout.hostActivity, android.net.Uri.parse(it)) }
        // The re-enable is posted on shakeView itself, so it runs on that view's thread one second
        // later.
        shakeView.postDelayed({
            shakeView.isClickable = true
        }, 1000L)
    }
}
