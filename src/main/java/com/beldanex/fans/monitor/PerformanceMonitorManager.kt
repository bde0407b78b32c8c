/*
 * Measures the performance of one app page at a time and reports what it collects as a single log
 * event. Pages come in through trackActivity, trackFragment or enterPage, which map class names or
 * IDs through pageNames and go on only when the remote enable flag is "true" and the page is in
 * the configured JSON list. activatePage starts every registered MetricsProvider on the page's
 * activity and arms a timeout. deactivatePage is reached from lifecycle callbacks, exitPage or
 * that timeout; it merges each provider's metrics, reports them with the page and its duration,
 * and clears the state. All state sits in the companion object and is shared by every caller, and
 * the running flag blocks a second page until the first is deactivated.
 */
package com.beldanex.fans.monitor

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.DefaultLifecycleObserver
import com.alibaba.fastjson.JSON
import com.alipay.mobile.base.config.ConfigService
import com.alipay.mobile.beehive.util.DebugUtil
import com.alipay.mobile.nebulacore.ui.H5Activity
import com.beldanex.fans.basic.util.ActivityUtil
import com.beldanex.fans.basic.util.BuildUtil
import com.beldanex.fans.basic.util.PageNameUtil
import com.beldanex.fans.biz.ads.AdsPageActivity
import com.beldanex.fans.biz.login.page.AlipayLoginFragment
import com.beldanex.fans.biz.login.page.PhoneSMSLoginFragment
import com.beldanex.fans.biz.main.FansMainFragment
import com.beldanex.fans.biz.main.FansWebFragment
import com.beldanex.fans.biz.main.bottom.PopUpWebViewFragment
import com.beldanex.fans.biz.photo.FansPhotoEditFragment
import com.beldanex.fans.biz.scan.ScanFragment
import com.beldanex.fans.biz.settings.OperationPasswordFragment
import com.beldanex.fans.biz.settings.SettingInfoFragment
import com.beldanex.fans.biz.smscode.SMSCodeInputFragment
import com.beldanex.fans.biz.update.UpgradeFragment
import com.beldanex.fans.engine.EngineContainerFragment
import com.beldanex.fans.remas.util.ThreadUtils
import com.beldanex.fans.uicontroller.FansPhotoPreviewActivity
import com.beldanex.fans.uicontroller.FansPhotoSelectActivity
import com.beldanex.fans.uicontroller.NavFragment
import com.beldanex.fans.util.ConfigUtil
import com.beldanex.fans.util.H5PageUrls
import com.beldanex.fans.util.logDebug
import com.mpaas.mas.adapter.api.MPLogger

/**
 * The methods live on the companion's single instance, but every field they read and write is in
 * the companion, so there is exactly one monitoring session app-wide.
 */
class PerformanceMonitorManager {
    companion object {
        val instance = PerformanceMonitorManager()

        /**
         * This list is filled by startMonitors through addMonitor. activatePage calls start on
         * each entry and deactivatePage calls getMetrics on each, in list order.
         */
        private val monitors = mutableListOf<MetricsProvider>()
        /**
         * This is true from activatePage until resetState. While it is set, new pages are neither
         * tracked nor activated.
         */
        private var running = false
        private var currentPage: String = ""
        /**
         * This holds the wall-clock millis at activation, and reportMetrics subtracts it to get
         * activeTime.
         */
        private var startTime: Long = 0

        /**
         * Keys are simple class names or tab IDs, and values are the page names that the remote
         * config list must contain. Any name missing here is used unchanged, so config entries for
         * such pages must hold the raw class name.
         */
        private val pageNames = mapOf(
            "WelcomeActivity" to "page_welcome",
            AdsPageActivity::class.java.simpleName to "page_ads",
            "ID_HOME" to "page_home",
            "ID_DISCOVERY" to "page_discovery",
            "ID_TAB3" to "page_tab3",
            "ID_SPACE" to "page_world",
            "ID_MY" to "page_mine",
            AlipayLoginFragment::class.java.simpleName to "page_alipay_login",
            PhoneSMSLoginFragment::class.java.simpleName to "page_sms_login",
            SMSCodeInputFragment::class.java.simpleName to "page_sms_input",
            FansPhotoPreviewActivity::class.java.simpleName to "page_photo_preview",
            FansPhotoEditFragment::class.java.simpleName to "page_photo_edit",
            FansPhotoSelectActivity::class.java.simpleName to "page_photo_select",
            PopUpWebViewFragment::class.java.simpleName to "page_popup_webview",
            "FansEngineFragment" to "page_personal_space",
            EngineContainerFragment::class.java.simpleName to "page_engine_container",
            "H5UpgradeFragment" to "page_h5_upgrade",
            UpgradeFragment::class.java.simpleName to "page_upgrade",
            NavFragment::class.java.simpleName to "page_nav",
            OperationPasswordFragment::class.java.simpleName to "page_operation_password",
            ScanFragment::class.java.simpleName to "page_scan",
            SettingInfoFragment::class.java.simpleName to "page_setting_info",
        )

        // 缓存变量
        private var enabledCache: Boolean? = null
        /**
         * Both caches start as null and are filled lazily by getEnableFlag and getMonitoredPages,
         * or pushed by the config observer below.
         */
        private var monitoredPagesCache: List<String>? = null

        // 静态代码块
        init {
            // 监听配置变化
            ConfigUtil.addObserver(object : ConfigService.ConfigChangeListener {
                // The observer is registered before the startMonitors call below. Both run when
                // the companion is first initialised, after monitors and pageNames already exist,
                // because they are declared above this block.
                override fun getKeys() = listOf("clientPerformanceMonitorConfig", "clientPerformanceMonitorEnable")

                override fun onConfigChange(key: String?, value: String?) {
                    when (key) {
                        "clientPerformanceMonitorEnable" -> ThreadUtils.getHandler().post { onPerformanceEnableChanged(value) }
                        "clientPerformanceMonitorConfig" -> ThreadUtils.execute { onPerformanceConfigChanged() }
                    }
                }

                private fun onPerformanceEnableChanged(value: String?) {
                    // Any value other than the exact string "true", including null, turns
                    // monitoring off. After this, the config is not read again until a later
                    // change arrives.
                    enabledCache = ("true" == value)
                    // Re-running startMonitors also calls addMonitor again. It skips only monitors
                    // that are already equal to a list entry.
                    instance.startMonitors()
                }

                private fun onPerformanceConfigChanged() {
                    // This replaces the cached page list. If parsing fails it becomes empty, which
                    // stops every page from being monitored.
                    monitoredPagesCache = instance.loadPageConfig()
                }
            })

            //init monitors
            instance.startMonitors()
        }


        @JvmStatic
        fun trackActivity(activity: Activity) {
            // Nothing is registered while another page is running, and only FragmentActivity hosts
            // are handled. A page opened during an active session is therefore never tracked
            // later.
            if (!instance.isEnabled() || running || activity !is FragmentActivity) return
            try {
                val pageName = when (activity) {
                    is H5Activity -> {
                        // H5 pages are named from their URL. With no URL the name is "", which
                        // passes only if the config list contains an empty string.
                        H5PageUrls.getUrl(activity)?.let { PageNameUtil.getPageName(it) } ?: ""
                    }
                    else -> pageNames[activity.javaClass.simpleName] ?: activity.javaClass.simpleName
                }

                // For example, with config ["page_welcome"], WelcomeActivity maps to page_welcome
                // and is tracked, while an unmapped activity keeps its class name and is skipped.
                if (!instance.isMonitoredPage(pageName)) return

                // The observer's onResume activates this page and its onStop deactivates the
                // current session.
                activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
                    override fun onResume(owner: LifecycleOwner) {
                        super.onResume(owner)
                        instance.activatePage(pageName, activity = activity)
                    }

                    override fun onStop(owner: LifecycleOwner) {
                        super.onStop(owner)
                        instance.deactivatePage(pageName)
                    }
                })
            } catch (ignore: Throwable) { }
        }

        @JvmStatic
        fun trackFragment(fragment: Fragment) {
            // The host must be alive because the callbacks are registered on its
            // supportFragmentManager, and activatePage later needs it as the monitors' activity.
            if (!instance.isEnabled() || running) return
            val hostActivity = fragment.activity
            if (!ActivityUtil.isAlive(hostActivity)) return
            try {
                var pageName = fragment.javaClass.simpleName
                // These two fragments are never tracked themselves. Tab pages are named through
                // the ID_ keys and enterPage instead.
                if (pageName == FansMainFragment::class.simpleName
                    || pageName == FansWebFragment::class.simpleName) {
                    return
                }
                pageName = pageNames[pageName] ?: pageName
                if (!instance.isMonitoredPage(pageName)) return

                // The callbacks capture pageName and hostActivity. Any activation they trigger
                // still goes through activatePage, so it is ignored while another page is running.
                val callbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
                    override fun onFragmentResumed(fm: FragmentManager, childFragment: Fragment) {
                        super.onFragmentResumed(fm, childFragment)
                        if (childFragment !== fragment) return
                        instance.activatePage(pageName, hostActivity)
                    }

                    override fun onFragmentPaused(fm: FragmentManager, childFragment: Fragment) {
                        super.onFragmentPaused(fm, childFragment)
                        if (childFragment !== fragment) return
                        instance.deactivatePage(pageName)
                    }

                    override fun onFragmentDestroyed(fm: FragmentManager, childFragment: Fragment) {
                        super.onFragmentDestroyed(fm, childFragment)
                        if (childFragment !== fragment) return
                        // On destroy, this callback is unregistered from the host's fragment manager,
                        // the same instance registered below.
                        logDebug("PerformanceMonitor", "fragment destroy:$pageName")
                        hostActivity?.supportFragmentManager?.unregisterFragmentLifecycleCallbacks(this)
                    }
                }
                hostActivity?.supportFragmentManager?.registerFragmentLifecycleCallbacks(callbacks, false)
            } catch (ignore: Throwable) { }
        }

        @JvmStatic
        fun enterPage(pageName: String?, activity: Activity?) {
            if (!instance.isEnabled() || pageName.isNullOrEmpty()) return
            // IDs such as "ID_HOME" become "page_home", and other names pass through unchanged.
            val real = pageNames[pageName] ?: pageName
            if (!instance.isMonitoredPage(real)) return
            instance.activatePage(real, activity = activity)
        }

        @JvmStatic
        fun exitPage(pageName: String?) {
            if (!instance.isEnabled()) return
            // The name is mapped through pageNames, like in enterPage, and matches only when the
            // result equals the stored currentPage exactly.
            if ((pageName?.let { pageNames[it] } ?: pageName) == currentPage) {
                instance.deactivatePage(currentPage)
            }
        }

        /**
         * 10 × 60 × 1000 = 600000 ms, so a session that is never exited is reported and reset
         * after ten minutes.
         */
        private const val TIMEOUT_MILLIS = 10 * 60 * 1000L
        /**
         * This reports whatever page is current when it fires. resetState removes it, so it cannot
         * fire after a normal deactivation.
         */
        private val timeoutTask = Runnable {
            instance.deactivatePage(currentPage)
        }
    }

    private fun activatePage(pageName: String, activity: Activity?) {
        logDebug("PerformanceMonitor", "active page:$pageName")
        // Only one session may run at a time, so a second activation is dropped, not queued.
        if (running || !ActivityUtil.isAlive(activity)) {
            logDebug("PerformanceMonitor", "page:$pageName already running:$running")
            return
        }
        // This null check lets activity be used as non-null when the monitors start below.
        if (activity == null) return

        // 设置最大监控时间，超时自动回收资源
        ThreadUtils.getHandler().removeCallbacks(timeoutTask)
        // State is set before the monitors start, so a reentrant activation during start is
        // rejected by the running check.
        running = true
        currentPage = pageName
        startTime = System.currentTimeMillis()
        // Any earlier timeout was removed just above, so at most one timeout is pending.
        ThreadUtils.getHandler().postDelayed(timeoutTask, TIMEOUT_MILLIS)
        monitors.forEach { it.start(activity) }
    }

    private fun deactivatePage(pageName: String?) {
        logDebug("PerformanceMonitor", "deActive page:$pageName")
        // The pageName argument is only logged. The report always carries currentPage, whichever
        // name triggered the call.
        if (!running) return
        // 收集所有监控指标
        val metrics = mutableMapOf<String, String>()
        // If two monitors return the same key, the value from the later monitor in the list wins.
        monitors.forEach { metrics.putAll(it.getMetrics()) }
        reportMetrics(metrics)
        // Reporting happens before resetState because reportMetrics reads currentPage and
        // startTime.
        resetState()
    }

    private fun startMonitors() {
        if (isEnabled()) {
            // CPU monitoring is added only in debug runs, while memory and lag monitoring are
            // added in every enabled run.
            if (DebugUtil.isDebug() || BuildUtil.isDebugBuild()) {
                addMonitor(CPUMonitor())
            }
            addMonitor(MemoryMonitor())
            addMonitor(LagMonitor())
        }
        // The bootstrap object is constructed whether or not monitoring is enabled.
        MonitorBootstrap()
    }

    private fun reportMetrics(metrics: Map<String, String>) {
        val params = mutableMapOf<String, String>()
        params["pageId"] = currentPage
        // For example, with startTime 1000 and a current time of 4500, activeTime is "3500".
        params["activeTime"] = (System.currentTimeMillis() - startTime).toString()
        // Metrics are added last, so a metric named pageId or activeTime would overwrite those
        // fields.
        params.putAll(metrics)
        logDebug("PerformanceMonitor", "params:$params")
        MPLogger.event("performanceMonitor", "fensili", params)
    }

    /**
     * 配置管理模块
     */
    private fun getEnableFlag(): Boolean? {
        if (null == enabledCache) {
            // The flag is read once and defaults to "false". After this, only the config observer
            // changes it.
            enabledCache = "true" == ConfigUtil.getConfig("clientPerformanceMonitorEnable", "false")
        }
        return enabledCache
    }

    private fun getMonitoredPages(): List<String>? {
        if (null == monitoredPagesCache) {
            monitoredPagesCache = loadPageConfig()
        }
        return monitoredPagesCache
    }

    /**
     * This compares against true so that a null flag counts as disabled.
     */
    private fun isEnabled() = true == getEnableFlag()

    /**
     * A null page or an empty list returns false, so nothing is monitored until the config lists
     * pages.
     */
    private fun isMonitoredPage(page: String?) = getMonitoredPages()?.contains(page) == true

    private fun loadPageConfig(): List<String> {
        return try {
            // The config is expected to be a JSON array of strings, such as
            // ["page_home","page_scan"]. Bad JSON or a null parse result falls back to an empty
            // list.
            JSON.parseArray(ConfigUtil.getConfig("clientPerformanceMonitorConfig", "[]"), String::class.java)
        } catch (ignore: Throwable) {
            null
        } ?: emptyList() // 确保非null
    }

    /**
     * 资源管理模块
     */
    private fun addMonitor(monitor: MetricsProvider) {
        // The contains check uses equals, so only a monitor equal to an existing entry is skipped.
        if (!monitors.contains(monitor)) {
            monitors.add(monitor)
        }
    }

    private fun resetState() {
        running = false
        currentPage = ""
        startTime = 0L
        // Removing the pending timeout here keeps an old timer from ending a later session early.
        ThreadUtils.getHandler().removeCallbacks(timeoutTask)
    }
}
