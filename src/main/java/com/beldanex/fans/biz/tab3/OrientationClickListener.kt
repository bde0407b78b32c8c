/*
 * Handles the orientation button. It disables the anchor and records the click with a code chosen
 * by layout.isOwner and layout.isLandscape. It then forwards "btnOrientation" to the layout and
 * posts OrientationResetRunnable to re-enable the anchor after one second.
 */
package com.beldanex.fans.biz.tab3

import android.view.View
import com.alipay.instantrun.ChangeQuickRedirect
import com.alipay.instantrun.PatchProxy
import com.beldanex.fans.foundation.logger.SpmTracker

class OrientationClickListener(private val anchor: View, private val layout: GalleryMainCoverLayout) : View.OnClickListener {

    override fun onClick(view: View?) {
        val redirect = 支Asm
        if (redirect != null && PatchProxy.proxy(arrayOf<Any?>(view), this, redirect, false, "4120", arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
            return
        }
        anchor.isClickable = false
        view!!
        // There are four codes, one for each combination of owner or visitor and landscape or
        // portrait; for example, a visitor in portrait records the code ending d260571.
        if (layout.isOwner) {
            if (layout.isLandscape) {
                SpmTracker.trackClick(view, "a2811.b52311.c125310.d263228")
            } else {
                SpmTracker.trackClick(view, "a2811.b52311.c125310.d259914")
            }
        } else if (layout.isLandscape) {
            SpmTracker.trackClick(view, "a2811.b52311.c125619.d263230")
        } else {
            SpmTracker.trackClick(view, "a2811.b52311.c125619.d260571")
        }
        // The tap is forwarded after tracking, so the recorded code reflects the isLandscape value
        // from before the layout reacts to this tap.
        layout.menuClickListener("btnOrientation")
        // Re-enable the view after a one-second debounce
        anchor.postDelayed(OrientationResetRunnable(anchor), 1000L)
    }

    companion object {
        @JvmField
        var 支Asm: ChangeQuickRedirect? = null
    }
}
