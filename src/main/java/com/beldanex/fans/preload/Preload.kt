/*
 * Defers pre-download setup by five seconds, then runs it once the user has agreed to the privacy
 * terms, either at once or through an event subscription. Setup schedules a cache watch, starts the
 * v2 resource cache (its wipe mark, daily sync and clean pass), then on a background thread checks
 * a config degrade switch, starts PreDownloadManager, subscribes to app
 * lifecycle events and initializes the permanent engine. The enabled flag is set only from the
 * manager's start or update callbacks, and it gates every report and network notification so
 * nothing reaches the manager before it has started.
 */
package com.beldanex.fans.preload

import com.alipay.mobile.framework.quinoxless.QuinoxlessPrivacyUtil
import com.beldanex.fans.basic.event.AppEvent
import com.beldanex.fans.basic.event.AppEventManager
import com.beldanex.fans.basic.event.subscribeAll
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.engine.PermanentEngineUtil
import com.beldanex.fans.remas.DefaultSessionHolder
import com.beldanex.fans.remas.cache.CacheEmptiedWatcher
import com.beldanex.fans.remas.preload.PreDownloadManager
import com.beldanex.fans.remas.util.BackgroundExecutor
import com.beldanex.fans.remas.util.ThreadUtils
import com.beldanex.fans.util.ConfigUtil
import com.beldanex.fans.util.logDebug
import com.jaltenia.remas.ResourceManager
import com.jaltenia.remas.ResourceOptions

class Preload {
    /**
     * Stays false until a PreDownloadManager start or update callback fires; report and
     * pausePreDownload do nothing while it is false.
     */
    private var enabled = false

    fun scheduleInitialize() {
        ThreadUtils.postDelayed({ waitForPrivacyAgreement() }, 5000)
    }

    fun pausePreDownload() {
        if (enabled) {
            PreDownloadManager.instance.onNetworkStateChanged()
        }
    }

    fun realInitialize() {
        CacheEmptiedWatcher.scheduleWatch()
        ResourceManager.init(ResourceOptions.default(AppContextHolder.getContext())).start()
        BackgroundExecutor.post { startPreDownload() }
    }

    private fun report(name: String, value: String) {
        if (enabled) {
            PreDownloadManager.instance.onActionHappen(name, value)
        }
    }

    private fun waitForPrivacyAgreement() {
        if (QuinoxlessPrivacyUtil.isUserAgreed(AppContextHolder.getContext())) {
            realInitialize()
        } else {
            // If the user has not agreed yet, setup waits for the agreeUserPrivacy event, which
            // leads to realInitialize.
            AppEventManager.getInstance().subscribe(AppEvent.Kind.agreeUserPrivacy) { onPrivacyAgreed() }
        }
    }

    private fun onPrivacyAgreed() {
        realInitialize()
    }

    private fun startPreDownload() {
        // Remote switch that turns pre-downloading off
        if ("true".equals(ConfigUtil.getString("pre_download_degrade", "false"), ignoreCase = true)) {
            return
        }

        // The callback sets enabled before reporting "launch", so that first report gets through
        // the gate.
        PreDownloadManager.instance.start(DefaultSessionHolder.getSession(), PreDownloadTask::class.java) {
            enabled = true
            report("launch", "")
        }

        // These subscriptions are registered whether or not the start callback has fired yet, and
        // any report made before it fires is dropped. The event bus takes listeners on the main
        // thread only.
        ThreadUtils.runOnUiThread {
            AppEventManager.getInstance().subscribeAll(
                AppEvent.Kind.enterBackground, AppEvent.Kind.becomeActive,
                AppEvent.Kind.hotStartup, AppEvent.Kind.networkChanged, AppEvent.Kind.homeTabChanged
            ) { event -> onAppEvent(event) }
        }

        logDebug("UnityEngineTag", "PermanentEngineUtil.init")
        PermanentEngineUtil.init()
    }

    private fun onAppEvent(event: AppEvent) {
        when (event.kind) {
            AppEvent.Kind.enterBackground -> report("background", "")
            AppEvent.Kind.becomeActive -> report("foreground", "")
            // On hot startup the task list is refreshed, and reporting is turned on again once the
            // update callback runs.
            AppEvent.Kind.hotStartup -> PreDownloadManager.instance.tryUpdatePreDownloadTasks {
                enabled = true
            }
            AppEvent.Kind.networkChanged -> pausePreDownload()
            AppEvent.Kind.homeTabChanged -> {
                val tabId = event.params?.get("tabId")
                // Maps known tab ids to action names. For example, "ID_SPACE" reports
                // ("tabClicked", "mySpace"), while a missing or unknown tabId gives null and
                // nothing is reported.
                val action = when (tabId) {
                    "ID_DISCOVERY" -> "discovery"
                    "ID_TAB3" -> "tab3"
                    "ID_SPACE" -> "mySpace"
                    "ID_MY" -> "my"
                    else -> null
                }
                if (action != null) {
                    report("tabClicked", action)
                }
            }
            else -> {
                // ignore
            }
        }
    }
}
