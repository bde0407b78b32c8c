/*
 * On a tap of the look button, disables the anchor and opens the detail page of the card that
 * findHeatUpCard returns for the current showCaseIndex. It then forwards "btnLookCollection" to
 * the layout and records the click with an owner or visitor code. PedestalLookResetRunnable
 * re-enables the anchor after one second.
 */
package com.beldanex.fans.biz.tab3

import android.view.View
import com.alipay.instantrun.ChangeQuickRedirect
import com.alipay.instantrun.PatchProxy
import com.beldanex.fans.pagerouter.PageRouteManager
import com.beldanex.fans.foundation.logger.SpmTracker

class PedestalLookClickListener(private val anchor: View, private val layout: GalleryMainCoverLayout) : View.OnClickListener {

    override fun onClick(view: View?) {
        val redirect = 支Asm
        if (redirect != null && PatchProxy.proxy(arrayOf<Any?>(view), this, redirect, false, "4116", arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
            return
        }
        anchor.isClickable = false
        view!!
        val displayCard = layout.findHeatUpCard(layout.showCaseIndex)
        // If no card is found, or the card has no collection, no page is opened.
        displayCard?.collection?.detailUrl?.let { PageRouteManager.gotoPage(layout.hostActivity, android.net.Uri.parse(it)) }
        layout.menuClickListener("btnLookCollection")
        // Owner and visitor taps record different tracking codes.
        if (layout.isOwner) {
            SpmTracker.trackClick(view, "a2811.b52311.c125310.d266436")
        } else {
            SpmTracker.trackClick(view, "a2811.b52311.c125619.d260564")
        }
        // Re-enable the view after a one-second debounce
        anchor.postDelayed(PedestalLookResetRunnable(anchor), 1000L)
    }

    companion object {
        @JvmField
        var 支Asm: ChangeQuickRedirect? = null
    }
}
