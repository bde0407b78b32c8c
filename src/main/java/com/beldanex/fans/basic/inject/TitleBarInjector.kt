/*
 * Connects title-bar commands delivered through TitleBarBinder to the title bar of the H5 page
 * shown in the event's activity. Each callback finds the bar from the event, then applies a title
 * or a parsed color. A color string that parses to null ends the callback and leaves the bar
 * unchanged.
 */
package com.beldanex.fans.basic.inject

import com.alipay.mobile.h5container.api.H5Event
import com.alipay.mobile.nebula.view.H5TitleView
import com.alipay.mobile.nebulacore.ui.H5Activity
import com.alipay.mobile.nebulacore.ui.H5Fragment
import com.beldanex.kui.DensityUtils
import titleview.TitleStyleable
import titlebar.TitleBarBinder

object TitleBarInjector {
    fun registerCallbacks() {
        TitleBarBinder.onTitle { title, event ->
            findTitleBar(event)?.setTitle(title)
        }

        TitleBarBinder.onTitleColor { titleColor, event ->
            findTitleBar(event)?.setTitleTxtColor(DensityUtils.parseColor(titleColor) ?: return@onTitleColor)
        }

        // Text and icon colors need the bar to also implement TitleStyleable, so other bars ignore
        // these two commands.
        TitleBarBinder.onTitleTextColor { textColor, event ->
            (findTitleBar(event) as? TitleStyleable)?.setTitleColor(DensityUtils.parseColor(textColor) ?: return@onTitleTextColor)
        }

        TitleBarBinder.onBackgroundColor { backgroundColor, event ->
            findTitleBar(event)?.setBackgroundColor(DensityUtils.parseColor(backgroundColor) ?: return@onBackgroundColor)
        }

        TitleBarBinder.onIconColor { iconColor, event ->
            (findTitleBar(event) as? TitleStyleable)?.setIconColor(DensityUtils.parseColor(iconColor) ?: return@onIconColor)
        }
    }

    /**
     * Follows the event to its activity, then the current fragment, then the page; any failed cast
     * gives null and the callback does nothing.
     */
    private fun findTitleBar(event: Any?): H5TitleView? {
        val page = (((event as? H5Event)?.activity as? H5Activity)
            ?.currentFragment as? H5Fragment)
            ?.h5Page

        return page?.getH5TitleBar()
    }
}
