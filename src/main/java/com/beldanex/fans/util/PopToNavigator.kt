/*
 * Goes back through the H5 page stack to an earlier page: the pages above the first page whose
 * url starts with the given one are closed, top first.
 */
package com.beldanex.fans.util

import com.alipay.mobile.h5container.api.H5Page
import com.alipay.mobile.nebula.util.H5ServiceUtils

object PopToNavigator {

    @JvmStatic
    fun popTo(url: String) {
        val service = H5ServiceUtils.getH5Service() ?: return
        var top: H5Page? = service.getTopH5Page()
        while (top != null && !isPage(top, url)) {
            // A page that refuses to close, or a stack that does not change, ends the walk.
            if (!top.exitPage()) {
                return
            }
            val next = service.getTopH5Page()
            if (next === top) {
                return
            }
            top = next
        }
    }

    private fun isPage(page: H5Page, url: String): Boolean {
        val pageUrl = page.url ?: page.params?.getString("url")
        return pageUrl != null && pageUrl.startsWith(url)
    }
}
