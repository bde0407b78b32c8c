/*
 * The app's entry to the Nighthawk offline-resource engine (NighthawkManager): start it, set the
 * home page, hand it sync messages and WebView requests, and ask it to check for new resources.
 */
package com.beldanex.gaia.nighthawk

import com.beldanex.gaia.utils.UrlUtils
import events.NetworkEvent
import request.UrlHolder

object NighthawkHelper {
    @JvmStatic
    fun getInstance(): NighthawkHelper = this

    @JvmStatic
    fun init() {
        NighthawkManager.init()
    }

    /** The home page: its manifest and shipped resources are set up. */
    @JvmStatic
    fun loadIndex(url: String) {
        NighthawkManager.setTopPageUrl(url)
    }

    /** The first page has loaded: the sync channel is opened and the home manifest checked. */
    fun onHomeLoaded() {
        NighthawkManager.taskAfterFirstPageLoad()
    }

    /** Every tab has loaded: the other top-level apps' resources are put in place. */
    fun onAllTabsLoaded() {
        NighthawkManager.refreshTopPage()
    }

    @JvmStatic
    fun updateBiz(bizId: String, payload: String) {
        NighthawkManager.report(bizId, payload)
    }

    /** Drops the cached resources of the top-level apps, so they are verified again. */
    @JvmStatic
    fun verifyResource(callback: (Boolean, String) -> Unit) {
        NighthawkManager.batchRemoveTopResourcesCache(callback)
    }

    @JvmStatic
    fun check(url: String, callback: (Boolean, String, Boolean) -> Unit) {
        NighthawkManager.checkAndUpdateTopPage(url, callback)
    }

    /** The bytes for a WebView request, or null to let the WebView load it. */
    @JvmStatic
    fun load(request: UrlHolder): Any? {
        return NighthawkManager.handle(NetworkEvent(UrlUtils.getManifestUrl(request.documentUrl), request.url))
    }
}
