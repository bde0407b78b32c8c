/*
 * Routes taps on the gallery cover's menu bars by menu id. Each recognised id records a click
 * against its item view and may open a page. Every tap, recognised or not, is then passed on to
 * layout.menuClickListener. Tool items (mnDisplay, mnDecorate) are looked up through toolMenuBar
 * and the others through entryMenuBar, so each item view is fetched from the bar that holds it.
 */
package com.beldanex.fans.biz.tab3

import com.alipay.instantrun.ChangeQuickRedirect
import com.alipay.instantrun.PatchProxy
import com.beldanex.fans.pagerouter.PageRouteManager
import com.beldanex.kui.MenuBar
import com.beldanex.fans.foundation.logger.SpmTracker

class MenuItemClickListener(private val layout: GalleryMainCoverLayout) :
    MenuBar.OnMenuClickListener {

    override fun onMenuClick(menu: MenuBar.Menu) {
        val redirect = 支Asm
        // When 支Asm is set and PatchProxy.proxy reports the call as supported, the whole handler
        // is skipped, including the forwarding at the end.
        if (redirect != null && PatchProxy.proxy(arrayOf<Any?>(menu), this, redirect, false, "4143", arrayOf<Class<*>>(MenuBar.Menu::class.java), Void.TYPE).isSupported) {
            return
        }
        if ("mnDisplay" == menu.id) {
            SpmTracker.trackClick(layout.binding.toolMenuBar.getItemView(menu), "a2811.b52311.c125310.d259913")
            layout.dismissTipsView()
        } else if ("mnMap" == menu.id) {
            // The map entry records a different tracking code for the owner than for a visitor,
            // but both open the same page.
            if (layout.isOwner) {
                SpmTracker.trackClick(layout.binding.entryMenuBar.getItemView(menu), "a2811.b52311.c125310.d259897")
            } else {
                SpmTracker.trackClick(layout.binding.entryMenuBar.getItemView(menu), "a2811.b52311.c125619.d260567")
            }
            // The URL is read from gallery's jumpUrls map under a fixed key; if gallery or the map
            // is null, or the key is absent, no page is opened.
            layout.gallery?.jumpUrls?.get("WORLD_MAP")?.let { PageRouteManager.gotoPage(layout.hostActivity, android.net.Uri.parse(it)) }
        } else if ("mnBoard" == menu.id) {
            SpmTracker.trackClick(layout.binding.entryMenuBar.getItemView(menu), "a2811.b52311.c125310.d259910")
            layout.gallery?.jumpUrls?.get("DAILY_RANK")?.let { PageRouteManager.gotoPage(layout.hostActivity, android.net.Uri.parse(it)) }
        } else if ("mnNotice" == menu.id) {
            SpmTracker.trackClick(layout.binding.entryMenuBar.getItemView(menu), "a2811.b52311.c125310.d259909")
            layout.gallery?.jumpUrls?.get("SKU_REPUTATION")?.let { PageRouteManager.gotoPage(layout.hostActivity, android.net.Uri.parse(it)) }
        } else if ("mnShare" == menu.id) {
            layout.onShareClicked()
        } else if ("mnDecorate" == menu.id) {
            SpmTracker.trackClick(layout.binding.toolMenuBar.getItemView(menu), "a2811.b52311.c125310.d259912")
        }
        // This runs after the id-specific branch, so the layout also receives ids that this class
        // does not handle itself.
        layout.menuClickListener(menu.id)
    }

    companion object {
        @JvmField
        var 支Asm: ChangeQuickRedirect? = null
    }
}
