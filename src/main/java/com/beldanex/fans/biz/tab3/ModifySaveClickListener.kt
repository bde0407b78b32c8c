/*
 * Handles the save button in decorate mode. It disables the anchor view, forwards
 * "btnSaveDecorate" to the layout and records clicks. It then schedules ModifySaveResetRunnable to
 * re-enable the anchor after one second.
 */
package com.beldanex.fans.biz.tab3

import android.view.View
import com.alipay.instantrun.ChangeQuickRedirect
import com.alipay.instantrun.PatchProxy
import com.beldanex.fans.foundation.logger.SpmTracker

class ModifySaveClickListener(private val anchor: View, private val layout: GalleryMainCoverLayout) : View.OnClickListener {

    override fun onClick(view: View?) {
        val redirect = 支Asm
        if (redirect != null && PatchProxy.proxy(arrayOf<Any?>(view), this, redirect, false, "4114", arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
            return
        }
        // The anchor is disabled before anything else, so further taps are not delivered until the
        // reset runs.
        anchor.isClickable = false
        // The tapped view must be non-null, because the !! throws otherwise, before any tracking.
        view!!
        layout.menuClickListener("btnSaveDecorate")
        SpmTracker.trackClick(view, "a2811.b52311.c125412.d260095")
        // One tracking code is always recorded; a second one is chosen by whether
        // layout.isSheetClosing() is true.
        if (layout.isSheetClosing()) {
            SpmTracker.trackClick(view, "a2811.b52311.c307894.d318435")
        } else {
            SpmTracker.trackClick(view, "a2811.b57393.c307801.d318183")
        }
        // Re-enable the view after a one-second debounce
        anchor.postDelayed(ModifySaveResetRunnable(anchor), 1000L)
    }

    companion object {
        @JvmField
        var 支Asm: ChangeQuickRedirect? = null
    }
}
