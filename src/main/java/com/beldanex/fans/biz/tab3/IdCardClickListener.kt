/*
 * Handles an ID card tap: clicks are disabled, and only while the host activity is valid is the
 * click logged and the card detail page opened.
 */
package com.beldanex.fans.biz.tab3

import android.view.View
import com.beldanex.fans.basic.util.ScreenUtils
import com.beldanex.fans.pagerouter.PageRouteManager
import com.beldanex.fans.foundation.logger.SpmTracker

class IdCardClickListener(
    private val clickView: View,
    private val layout: GalleryMainCoverLayout,
) : View.OnClickListener {

    override fun onClick(v: View) {
        clickView.isClickable = false
        // 用户点击埋点：证件卡点击
        if (ScreenUtils.isActivityValid(layout.hostActivity)) {
            SpmTracker.trackClick(v, "a2811.b52311.c125619.d260568")
            val detailUrl = layout.gallery?.pageUrls()?.get("DID_CARD_DETAIL")
            if (detailUrl != null) {
                PageRouteManager.gotoPage(
                    layout.hostActivity,
                    android.net.Uri.parse(detailUrl)
                )
            }
        }
        // Posted outside the validity check, so clicks come back after one second even when no
        // page opens.
        clickView.postDelayed(ReenableClickAfterIdCardRunnable(clickView), 1000)

    }

}
