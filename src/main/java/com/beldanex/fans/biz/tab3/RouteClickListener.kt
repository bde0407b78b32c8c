/*
 * Handles a tap that opens the daily settle detail page: disables clicks, logs a click event, then
 * restores clickability one second later.
 */
package com.beldanex.fans.biz.tab3

import android.view.View
import com.beldanex.fans.pagerouter.PageRouteManager
import com.beldanex.fans.foundation.logger.SpmTracker

class RouteClickListener(
    private val clickView: View,
    private val layout: GalleryMainCoverLayout,
) : View.OnClickListener {

    override fun onClick(v: View) {
        clickView.isClickable = false
        SpmTracker.trackClick(v, "a2811.b52311.c125310.d259894")
        // Both the gallery and the map lookup may yield null, in which case no page is
        // opened.
        val url = layout.gallery?.pageUrls()?.get("DAILY_SETTLE_DETAIL")
        if (url != null) PageRouteManager.gotoPage(layout.hostActivity, android.net.Uri.parse(url))
        clickView.postDelayed(ReenableClickAfterRouteRunnable(clickView), 1000)
    }
}
