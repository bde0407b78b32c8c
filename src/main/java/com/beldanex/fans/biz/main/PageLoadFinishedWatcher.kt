/*
 * Tracks which main tab pages have finished loading and times the loads of selected pages. When a
 * page-finished local broadcast arrives, its url is reduced to a path. That path ends any pending
 * timer for it and sets the matching MutableStateFlow to true. allTabLoaded combines the five
 * flows into a StateFlow on the main dispatcher, and it also counts a tab as ready when its
 * LogTags tag is set. startPageTracking opens a timer only for paths in trackedPaths, and
 * cancelPageTracking drops a timer without reporting it. Flags and timers can only finish after
 * registerReceiver has run. The receiver and the tracking calls share pendingPageLoads, a plain
 * map with no locking.
 */
package com.beldanex.fans.biz.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.annotation.MainThread
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.basic.util.PageNameUtil
import com.mpaas.mas.adapter.api.MPLogger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

import kotlin.jvm.JvmStatic

object PageLoadFinishedWatcher {

    /**
     * In this object each flag only ever goes from false to true, and nothing resets it.
     */
    private val homeLoaded = MutableStateFlow(false)
    private val discoverLoaded = MutableStateFlow(false)
    private val objectCyclopediaLoaded = MutableStateFlow(false)
    private val mySpaceLoaded = MutableStateFlow(false)
    private val myIndexAssetsLoaded = MutableStateFlow(false)
    private var pageFinishedReceiver: BroadcastReceiver? = null

    /**
     * These getters return the MutableStateFlow itself, so callers can also set its value.
     */
    fun getHomeLoaded() = homeLoaded
    fun getDiscoverLoaded() = discoverLoaded
    fun getObjectCyclopediaLoaded() = objectCyclopediaLoaded
    fun getMySpaceLoaded() = mySpaceLoaded
    fun getMyIndexAssetsLoaded() = myIndexAssetsLoaded

    // All five tabs count as loaded once each page finished or its tag is set.
    private val allTabLoaded = combine(
        homeLoaded,
        discoverLoaded,
        objectCyclopediaLoaded,
        mySpaceLoaded,
        myIndexAssetsLoaded,
    ) { home, discover, objectCyclopedia, mySpace, myIndexAssets ->
        val homeReady = isLoadedOrDefault("ID_HOME", home)
        val discoverReady = isLoadedOrDefault("ID_DISCOVERY", discover)
        val objectCyclopediaReady = isLoadedOrDefault("ID_TAB3", objectCyclopedia)
        val mySpaceReady = isLoadedOrDefault("ID_SPACE", mySpace)
        val myIndexAssetsReady = isLoadedOrDefault("ID_MY", myIndexAssets)
        // A single tab that is not ready keeps the result false. For example, if four pages have
        // finished but mySpace is false and ID_SPACE is unset, the result is false.
        homeReady && discoverReady && objectCyclopediaReady && mySpaceReady && myIndexAssetsReady
    }.stateIn(
        CoroutineScope(Dispatchers.Main),
        SharingStarted.Eagerly,
        false
    )

    /**
     * Starts as false. Because sharing is Eager, the flow is collected on the main dispatcher from
     * the moment the object is initialized.
     */
    fun getAllTabLoaded() = allTabLoaded

    private val trackedPaths = listOf("/index.html", "/trade_commodity.html")
    /**
     * Keyed by path, so starting the same path again replaces its timer and restarts the clock.
     */
    private val pendingPageLoads = mutableMapOf<String, PageLoadTimer>()

    @JvmStatic
    fun startPageTracking(url: String) {
        val pagePath = extractPagePath(url)
        if (trackedPaths.contains(pagePath)) {
            // The entry is keyed by path but holds the full normalized url, which is what gets
            // reported.
            pendingPageLoads[pagePath] = PageLoadTimer(PageNameUtil.normalize(url))
        }
    }

    @JvmStatic
    fun cancelPageTracking(url: String) {
        removePendingPage(extractPagePath(url))
    }

    /**
     * Takes everything from the first slash of the normalized url onward; for example, a
     * normalized form of "host/index.html" gives "/index.html". If the slash is at index 0 or
     * missing, the result is "", which matches no tracked path and no tab.
     */
    private fun extractPagePath(url: String): String {
        val uri = PageNameUtil.normalize(url)
        val firstSlashIndex = uri.indexOf("/", startIndex = 0)
        return if (firstSlashIndex > 0 && firstSlashIndex < url.length) {
            uri.substring(firstSlashIndex)
        } else {
            ""
        }
    }

    private fun finishPageTracking(pagePath: String) {
        // Reports before removing the entry; a path with no pending timer causes nothing to
        // happen.
        pendingPageLoads[pagePath]?.reportIfSlow()
        removePendingPage(pagePath)
    }

    private fun removePendingPage(pagePath: String) {
        if (pendingPageLoads.containsKey(pagePath)) {
            pendingPageLoads.remove(pagePath)
        }
    }

    /**
     * A set tag overrides the flow value, so a tab can count as ready even if its page never
     * finishes.
     */
    private fun isLoadedOrDefault(tag: String, default: Boolean): Boolean {
        if (LogTags.isSet(tag)) {
            return true
        }
        return default
    }

    @MainThread
    fun registerReceiver() {
        // The field holds only the most recently created receiver, and that is the one
        // unregisterReceiver removes.
        pageFinishedReceiver = PageUrlReceiver()
        LocalBroadcastManager.getInstance(AppContextHolder.getContext()).registerReceiver(pageFinishedReceiver!!, IntentFilter("NEBULANOTIFY_page_finished"))
    }

    @MainThread
    fun unregisterReceiver() {
        // If registerReceiver was never called, this is null and nothing happens; the field is not
        // cleared afterward.
        pageFinishedReceiver?.let {
            LocalBroadcastManager.getInstance(AppContextHolder.getContext()).unregisterReceiver(it)
        }
    }

    private class PageUrlReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.getStringExtra("url")?.let { url ->
                if (url.isNotEmpty()) {
                    // Any exception from path extraction or tracking is swallowed, so one bad url
                    // cannot escape onReceive.
                    runCatching {
                        val pagePath = extractPagePath(url)
                        // Runs for every finished page, tracked or not, so the timer is settled
                        // before the tab flag changes.
                        finishPageTracking(pagePath)
                        // Paths other than these five only end timing. Setting a flag from false
                        // to true produces a new combined value; setting it to true again does
                        // not.
                        when (pagePath) {
                            "/mySpace.html" -> {
                                mySpaceLoaded.value = true
                            }

                            "/objectCyclopedia.html" -> {
                                objectCyclopediaLoaded.value = true
                            }

                            "/discover.html" -> {
                                discoverLoaded.value = true
                            }

                            "/index.html" -> {
                                homeLoaded.value = true
                            }

                            "/myindex_assets.html" -> {
                                myIndexAssetsLoaded.value = true
                            }
                        }
                    }
                }

            }
        }
    }

    // Reports pages that took at least five seconds to finish loading.
    private class PageLoadTimer(val url: String) {
        var startTime = System.currentTimeMillis()
        fun reportIfSlow() {
            // Measured from construction to the finish broadcast. For example, a start at 1000 and
            // a finish at 6200 give 5200, which is reported; an interval of 4999 is not.
            val interval = System.currentTimeMillis() - startTime
            if (startTime > 0L && interval >= 5000L) {
                // The event carries only the normalized url, not the measured interval.
                MPLogger.event("h5_onPageLoad_failure", "fensili", mapOf("url" to url))
            }
        }
    }
}
