/*
 * Handles the heat-up button. It disables the anchor, records the click, shows the duping-card
 * dialog and forwards "btnHeatUp" to the layout. It then posts PedestalHeatUpResetRunnable to
 * restore clickability after one second.
 */
package com.beldanex.fans.biz.tab3

import android.view.View
import com.alipay.instantrun.ChangeQuickRedirect
import com.alipay.instantrun.PatchProxy
import com.beldanex.fans.foundation.logger.SpmTracker

class PedestalHeatUpClickListener(private val anchor: View, private val layout: GalleryMainCoverLayout) : View.OnClickListener {

    override fun onClick(view: View?) {
        val redirect = 支Asm
        if (redirect != null && PatchProxy.proxy(arrayOf<Any?>(view), this, redirect, false, "4118", arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
            return
        }
        anchor.isClickable = false
        view!!
        SpmTracker.trackClick(view, "a2811.b52311.c125310.d266437")
        // The dialog is requested before the layout is told, so menuClickListener runs after
        // showUseDupingCardDialog has returned.
        layout.showUseDupingCardDialog()
        layout.menuClickListener("btnHeatUp")
        // Re-enable the view after a one-second debounce
        anchor.postDelayed(PedestalHeatUpResetRunnable(anchor), 1000L)
    }

    companion object {
        @JvmField
        var 支Asm: ChangeQuickRedirect? = null
    }
}
