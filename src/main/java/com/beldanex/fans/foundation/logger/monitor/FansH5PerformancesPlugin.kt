/*
 * Tracks H5 page loads and reports first-contentful-paint timing from H5 container events. The
 * companion works out once which event actions matter. onPrepare registers those actions with the
 * filter, and interceptEvent branches on them. A started page begins load tracking and may show a
 * debug overlay. A rendered page logs a timing event on an IO coroutine, and a closed page cancels
 * its tracking.
 */
package com.beldanex.fans.foundation.logger.monitor

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.alipay.mobile.h5container.api.H5BridgeContext
import com.alipay.mobile.h5container.api.H5Event
import com.alipay.mobile.h5container.api.H5EventFilter
import com.alipay.mobile.h5container.api.H5SimplePlugin
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.basic.util.BuildUtil
import com.beldanex.fans.basic.util.PageNameUtil
import com.beldanex.fans.biz.main.PageLoadFinishedWatcher
import com.beldanex.fans.remas.DefaultSessionHolder
import com.beldanex.fans.util.ConfigUtil
import com.beldanex.fans.util.H5DebugInfo
import com.beldanex.fans.util.H5OnlineManager
import com.mpaas.mas.adapter.api.MPLogger
import download.DownloadFile
import com.beldanex.fans.foundation.storage.KvStorage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FansH5PerformancesPlugin : H5SimplePlugin() {

    companion object {
        const val PAGE_RENDER = "h5PageRender"
        const val PAGE_STARTED = "h5PageStarted"
        const val PAGE_CLOSED = "h5PageClosed"

        /**
         * Lazy, so the config is read once per process. Any value other than "false", null
         * included, keeps render reporting on.
         */
        private val fcpEnableValue by lazy {
            ConfigUtil.getString("h5_fcp_enable", "true")
        }
        val fcpEnable: String? get() = fcpEnableValue

        /**
         * Built once. The start and close actions are only listed when online H5 is enabled or the
         * build is a debug one, so page tracking runs only then.
         */
        private val actionsValue by lazy {
            val loghActionList = ArrayList<String>()
            if (fcpEnable != "false") {
                loghActionList += PAGE_RENDER
            }
            if (H5OnlineManager.isEnabled || AppContextHolder.isDebug || BuildUtil.isDebugBuild()) {
                loghActionList += PAGE_STARTED
                loghActionList += PAGE_CLOSED
            }
            loghActionList.toTypedArray()
        }
        val actions: Array<String> get() = actionsValue
    }

    override fun interceptEvent(event: H5Event?, context: H5BridgeContext?): Boolean {
        // Events outside the computed action list skip all handling and go straight to the
        // superclass.
        if (event?.action in actions) {
            when (event?.action) {
                PAGE_STARTED -> {
                    // A missing URL is tracked as an empty string; the close branch uses the same
                    // fallback, so the two calls stay paired.
                    val url = event.h5page?.pageData?.pageUrl ?: ""
                    PageLoadFinishedWatcher.startPageTracking(url)
                    // h5 page debug info
                    if ((AppContextHolder.isDebug || BuildUtil.isDebugBuild()) &&
                        KvStorage.instance().getBoolean("showH5PageDebugInfo", false)
                    ) {
                        val name = PageNameUtil.getPageName(url)
                        if (H5OnlineManager.isFansPage(url)) {
                            // Only recognised fans pages show a version, defaulting when the page
                            // params carry none.
                            val version = event.h5page?.params?.getString("version") ?: "0.0.0.0"
                            H5DebugInfo.show(event.activity, name, version)
                        } else {
                            H5DebugInfo.show(event.activity, name, "")
                        }
                    }
                }

                PAGE_RENDER -> {
                    val activity = context?.activity
                    val lifecycleOwner = activity as? FragmentActivity
                    // If the activity is not a FragmentActivity, the scope is null and no event is
                    // logged.
                    val scope = lifecycleOwner?.lifecycleScope
                    scope?.launch(Dispatchers.IO) {
                        val pageData = event.h5page?.pageData
                        val start = pageData?.start ?: 0L
                        val visuallyRender = pageData?.firstVisuallyRender ?: 0L
                        val url = pageData?.pageUrl?.let {
                            PageNameUtil.getPageName(it)
                        } ?: ""
                        // The availability result becomes install_type "1" or "0".
                        val isAvailable =
                            DefaultSessionHolder.instance.session().isAvailable(DownloadFile(url))
                        MPLogger.event(
                            "h5_first_contentful_paint",
                            "fensili",
                            mapOf(
                                "url" to url,
                                "tc" to ((visuallyRender - start).toString()),
                                "install_type" to if (isAvailable) "1" else "0",
                            )
                        )
                    }
                }

                PAGE_CLOSED -> {
                    val url = event.h5page?.pageData?.pageUrl
                    PageLoadFinishedWatcher.cancelPageTracking(url ?: "")
                }
            }
        }

        // The superclass result is always returned, so this plugin never consumes an event itself.
        return super.interceptEvent(event, context)
    }

    override fun onPrepare(filter: H5EventFilter?) {
        super.onPrepare(filter)
        // Registering the same list that interceptEvent checks keeps both sides in step.
        actions.forEach {
            filter?.addAction(it)
        }
    }
}
