/*
 * The page in front of the user: a screen tells when it is resumed (with its page name) and when
 * it is paused, so page metrics are taken only while a page is in front.
 */
package com.beldanex.fans.monitor

object PageMonitor {
    /**
     * The page resumed last and not paused since; null between pages.
     */
    @JvmStatic
    var currentPage: String? = null
        private set

    @JvmStatic
    fun pageResumed(pageName: String) {
        currentPage = pageName
    }

    @JvmStatic
    fun pagePaused() {
        currentPage = null
    }
}
