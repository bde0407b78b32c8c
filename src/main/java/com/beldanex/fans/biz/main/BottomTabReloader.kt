/*
 * Reloads the web pages behind the home screen's bottom tabs when they have been marked stale or
 * have aged. init subscribes to PageLoadFinishedWatcher flows and creates a TabReloader for each
 * tab once that tab reports loaded. Once all tabs load, it records the selected tab. Tab-change
 * events, activity resume and pause calls, and the global reload callback then pass visibility and
 * staleness to those reloaders. Each TabReloader uses its stale flag and last reload time to
 * decide whether to clear and reload its web view. Tabs that have no reloader yet are silently
 * skipped.
 */
package com.beldanex.fans.biz.main

import android.app.Activity
import com.beldanex.fans.basic.ActivityStackManager
import com.beldanex.fans.basic.event.AppEvent
import com.beldanex.fans.basic.event.AppEventManager
import com.beldanex.fans.uicontroller.HomeActivity
import com.beldanex.fans.util.H5OnlineManager
import com.beldanex.fans.util.logDebug
import com.beldanex.gaia.nighthawk.NighthawkHelper
import com.mpaas.mas.adapter.api.MPLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import providers.ReloadCallbackProvider
import java.util.concurrent.TimeUnit

object BottomTabReloader {

    /**
     * Keyed by tab id. A tab's entry is replaced by a fresh TabReloader, with reset state, each
     * time its loaded flow emits true.
     */
    private val reloaders = mutableMapOf<String, TabReloader>()
    /**
     * Empty until allTabLoaded emits true or a tab change arrives, and no reloader is stored under
     * the empty id.
     */
    private var currentTabId = ""

    fun init() {
        // collect suspends while it waits for values, so each flow gets its own child coroutine
        // and all of them run side by side.
        CoroutineScope(Dispatchers.Main).launch {
            launch {
                PageLoadFinishedWatcher.getHomeLoaded().collect {
                    if (it) {
                        reloaders["ID_HOME"] = TabReloader("ID_HOME")
                    }
                }
            }
            launch {
                PageLoadFinishedWatcher.getDiscoverLoaded().collect {
                    if (it) {
                        reloaders["ID_DISCOVERY"] = TabReloader("ID_DISCOVERY")
                    }
                }
            }
            launch {
                PageLoadFinishedWatcher.getObjectCyclopediaLoaded().collect {
                    if (it) {
                        reloaders["ID_TAB3"] = TabReloader("ID_TAB3")
                    }
                }
            }
            launch {
                PageLoadFinishedWatcher.getMySpaceLoaded().collect {
                    if (it) {
                        reloaders["ID_SPACE"] = TabReloader("ID_SPACE")
                    }
                }
            }
            launch {
                PageLoadFinishedWatcher.getMyIndexAssetsLoaded().collect {
                    if (it) {
                        reloaders["ID_MY"] = TabReloader("ID_MY")
                    }
                }
            }
            launch {
                PageLoadFinishedWatcher.getAllTabLoaded().collect {
                    if (it) {
                        // 获取默认选中tab
                        val home = ActivityStackManager.getInstance().getTopActivity() as? HomeActivity
                        // Falls back to ID_HOME when the top activity is not a HomeActivity.
                        currentTabId = home?.let { it1 -> HomeTabHelper.getSelectedTabId(it1) } ?: "ID_HOME"
                    }
                }
            }
        }

        ReloadCallbackProvider.addCallback {
            // Zeroing every reloader's time makes the next reload call pass the age check at once.
            reloaders.values.forEach { it.markStale() }
        }
        AppEventManager.getInstance().addListener(AppEvent.Kind.homeTabChanged) {
            onHomeTabChanged(it)
        }
    }

    private fun onHomeTabChanged(event: AppEvent) {
        val targetTabId = event.params?.get("tabId") ?: "ID_HOME"
        logDebug("NighthawkManager", "tab changed: $currentTabId -> $targetTabId")

        // The old tab is hidden first, which stamps its hide time, before the new tab is shown and
        // may reload.
        reloaders[currentTabId]?.onVisibilityChanged(false, "tabChange")
        reloaders[targetTabId]?.onVisibilityChanged(true, "tabChange")

        currentTabId = targetTabId
        // If home was the tab just hidden, its time was stamped a moment ago, so this reloads only
        // when home is stale.
        if (targetTabId != "ID_HOME") {
            reloaders["ID_HOME"]?.reload(false, "tabChange")
        }
    }

    fun onActivityResumed(activity: Activity) {
        if (activity is HomeActivity && currentTabId == "ID_HOME") {
            reloaders[currentTabId]?.onVisibilityChanged(true, "activityChange")
        } else {
            reloaders["ID_HOME"]?.reload(false, "activityChange")
        }
    }

    fun onActivityPaused(activity: Activity) {
        if (activity is HomeActivity && currentTabId == "ID_HOME") {
            reloaders[currentTabId]?.onVisibilityChanged(false, "activityChange")
        }
    }

    class TabReloader(
        val tab: String,
    ){
        /**
         * Read only to skip activity-driven reloads of the home tab while it is shown.
         */
        private var isActive = false
        private var stale = false
        private var lastReloadTime = 0L

        fun onVisibilityChanged(isVisible: Boolean, source: String) {
            this.isActive = isVisible
            if (isVisible) {
                reload(false, source)
            } else {
                // The five-minute age counts from the moment the tab stopped being visible.
                lastReloadTime = System.currentTimeMillis()
            }
        }

        fun markStale() {
            stale = true
            lastReloadTime = 0L
        }

        fun reload(ignoreCondition: Boolean = false, source: String = "") {
            if (ignoreCondition){
                doReload()
                return
            }
            // onVisibilityChanged sets isActive before calling here, so resuming HomeActivity on
            // the home tab returns at this point without reloading.
            if (tab == "ID_HOME" && isActive && source == "activityChange"){
                return
            }
            // Example: hidden at minute 0 and shown at minute 4 gives no reload, while shown at
            // minute 5 passes. After markStale the difference is the whole epoch time, so it
            // always passes.
            val urlExpired = System.currentTimeMillis() - lastReloadTime >= TimeUnit.MINUTES.toMillis(5)
            if (urlExpired) {
                if (stale) {
                    doReload()
                }  else if (tab == "ID_HOME" && PageLoadFinishedWatcher.getAllTabLoaded().value){
                    NighthawkHelper.check(H5OnlineManager.indexUrl) { success, _, isDegrade ->
                        if (success && !isDegrade) {
                            doReload()
                        }
                    }
                }
            }
        }

        private fun doReload(){
            // State is reset before the launched work runs, so calls within the next five minutes
            // skip even if the reload fails.
            stale = false
            lastReloadTime = System.currentTimeMillis()
            CoroutineScope(Dispatchers.Main).launch {
                runCatching {
                    // The cast throws when no HomeActivity is found, and runCatching turns that
                    // into the failure event.
                    val homeActivity = ActivityStackManager.getInstance().getActivity(HomeActivity::class.java) as HomeActivity
                    // A null tab fragment passes through let and fails the type check, so nothing
                    // happens and success is still logged.
                    homeActivity.supportFragmentManager.fragments.filterIsInstance<FansMainFragment>().firstOrNull()?.findTabFragment(tab).let {
                        if (it is FansWebFragment) {
                            it.h5Page?.let { waith5Page ->
                                waith5Page.getAPWebViewClient()?.getRequestMap()?.clear()
                                // The request map and cache are cleared first so that reload
                                // fetches the page again.
                                waith5Page.getWebView()?.clearCache(true)
                                waith5Page.getWebView()?.reload()
                            }
                        }
                    }
                }.onFailure {
                    logDebug("NighthawkManager", "reload tab: $tab, error: $it")
                    MPLogger.event("Nighthawk", "fensili", mapOf(
                        "stage" to "pageLoadedError",
                        "tab" to tab,
                        "msg" to it.message.toString()
                    ))
                }.onSuccess {
                    logDebug("NighthawkManager", "reload tab: $tab")
                    MPLogger.event("Nighthawk", "fensili", mapOf(
                        "stage" to "pageLoaded",
                        "tab" to tab,
                        "type" to "reload"
                    ))
                }
            }
        }

        companion object
    }
}
