/*
 * Turns a row of progress views into a page indicator. On each page selection, the view at the
 * selected index is widened to 50 dp and all the others are narrowed to 8 dp. Selecting the first
 * or second page also reports a tracking event.
 */
package com.beldanex.fans.uiwidget.dialog

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.alipay.instantrun.ChangeQuickRedirect
import com.alipay.instantrun.PatchProxy
import com.beldanex.kui.DensityUtils
import com.beldanex.fans.foundation.logger.SpmTracker

class PageProgressListener : ViewPager.OnPageChangeListener {

    companion object {
        @JvmField
        var 支Asm: ChangeQuickRedirect? = null
    }

    @JvmField
    val views: List<View>

    constructor(viewList: List<View>) {
        views = viewList
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageSelected(position: Int) {
        val redirect = 支Asm
        if (redirect != null && PatchProxy.proxy(arrayOf<Any?>(position), this, 支Asm, false, "10541",
                arrayOf<Class<*>?>(Int::class.javaPrimitiveType), Void.TYPE).isSupported) {
            return
        }
        // A position past the list changes no widths and sends no event. For example, position 3
        // with three views returns here.
        if (position >= views.size) {
            return
        }

        for (index in 0 until views.size) {
            val params: ViewGroup.LayoutParams = views[index].getLayoutParams()
            if (index == position) {
                params.width = DensityUtils.dip2px(50)
            } else {
                params.width = DensityUtils.dip2px(8)
            }

            // The params object is assigned back so the view lays itself out again with the new
            // width.
            views[index].setLayoutParams(params)
        }
        if (position == 0) {
            SpmTracker.trackEvent(this, "a2811.b52311.c344923_c401302")
        } else if (position == 1) {
            SpmTracker.trackEvent(this, "a2811.b52311.c344923_c401303")
        }
    }

}
