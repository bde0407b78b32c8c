/*
 * Decides whether the homepage web content should be reloaded and, when a new remote package
 * version is seen, schedules a reload of every web fragment in the main fragment of the running
 * HomeActivity. shouldReloadHomepage reads a config switch, compares the remote package version
 * with reloadVersion, which is shared across calls, and only then looks up the activity. The
 * reload runs in the activity's lifecycleScope after a 50 ms delay, so the method returns before
 * it finishes. If the reload throws, a listener is registered that finishes all activities and
 * exits the process the next time the app enters the background.
 */
package com.beldanex.fans.nebula

import androidx.lifecycle.lifecycleScope
import com.alipay.instantrun.ChangeQuickRedirect
import com.alipay.instantrun.PatchProxy
import com.beldanex.fans.basic.ActivityStackManager
import com.beldanex.fans.basic.event.AppEvent
import com.beldanex.fans.basic.event.AppEventManager
import com.beldanex.fans.biz.main.FansMainFragment
import com.beldanex.fans.uicontroller.HomeActivity
import com.beldanex.fans.util.ConfigUtil
import com.beldanex.fans.util.trackEventVarargs
import com.mpaas.mas.adapter.api.MPLogger
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.PrintWriter
import java.io.StringWriter
import kotlin.system.exitProcess

object HomepageLoadHelper {
    @JvmField
    var 支Asm: ChangeQuickRedirect? = null

    @JvmField
    @Volatile
    var reloadVersion: String = ""

    /**
     * Returns false when the switch is off, when no usable home screen exists or when the lookup
     * throws. Returns true when a reload was scheduled or when the remote version already matches
     * reloadVersion. True does not mean the reload succeeded, because the reload runs later in a
     * coroutine.
     */
    @JvmStatic
    fun shouldReloadHomepage(): Boolean {
        if (支Asm != null) {
            val proxyResult = PatchProxy.proxy(
                emptyArray(),
                null,
                支Asm,
                true,
                "7857",
                emptyArray<Class<*>?>(),
                Boolean::class.javaPrimitiveType
            )
            if (proxyResult.isSupported) {
                return proxyResult.result as Boolean
            }
        }

        // The comparison ignores case, so "TRUE" also enables the reload, and "false" is passed as
        // the fallback value.
        val enable = "true".equals(ConfigUtil.get("android_homepage_reload_enable", "false"), true)
        if (!enable) {
            //开关未开启，不进行刷新
            return false
        }

        val remoteVersion = H5VersionHelper.getRemotePackageVersion("68687967")
        // The stored and remote versions are logged before they are compared, so each enabled call
        // leaves a need_reload event even when nothing is reloaded.
        trackEventVarargs(
            "H5AppManager",
            mapOf(
                "method" to "isReallyReload",
                "action" to "need_reload",
                "hasReloadVersion" to reloadVersion,
                "remotePackageVersion" to remoteVersion
            )
        )

        // For example, with reloadVersion "5" and remote "5" the call returns true at once and
        // launches no second reload; with remote "6" it continues and stores "6".
        if (reloadVersion == remoteVersion) {
            //内存当中已经存储了该版本，说明已经刷新过一次，直接退出，不进行刷新
            return true
        }

        //首次更新，重置内存版本号
        reloadVersion = remoteVersion!!

        try {
            val homeActivity = ActivityStackManager.getInstance().findActivity(HomeActivity::class.java)
            // A missing, finishing or destroyed activity cannot host the reload. Clearing
            // reloadVersion lets the next call with the same version retry.
            if (homeActivity == null || homeActivity.isFinishing || homeActivity.isDestroyed) {
                reloadVersion = ""
                return false
            }
            val fragment = homeActivity.supportFragmentManager.findFragmentById(homeActivity.getMainFragmentId())
            // Only a FansMainFragment exposes the web fragments to reload. Any other fragment, or
            // none, ends the attempt and clears reloadVersion.
            val mpFragment = if (fragment is FansMainFragment) {
                fragment
            } else {
                reloadVersion = ""
                return false
            }
            // lifecycleScope ties the coroutine to the activity, so it is cancelled if the
            // activity is destroyed during the delay.
            homeActivity.lifecycleScope.launch {
                // 延时50ms后再刷新
                delay(50L)
                try {
                    mpFragment.getWebFragments().forEach { webFragment ->
                        webFragment.reload()
                    }

                    trackEventVarargs(
                        "H5AppManager",
                        mapOf(
                            "method" to "isReallyReload",
                            "action" to "homepage_reload",
                            "result" to "success"
                        )
                    )
                } catch (e: Throwable) {
                    // 刷新失败时，应用退到后台后结束进程
                    val bkListener = object : AppEvent.Listener {
                        private var changeRedirect: ChangeQuickRedirect? = null

                        // Runs on each enterBackground event after registration. Unless the
                        // PatchProxy path handles it, it logs a force-exit event, finishes the
                        // activities on the stack and ends the process with status 0.
                        override fun onEvent(event: AppEvent) {
                            if (changeRedirect != null) {
                                val proxyResult = PatchProxy.proxy(
                                    arrayOf(event as Any),
                                    null,
                                    changeRedirect,
                                    true,
                                    "7861",
                                    arrayOf(AppEvent::class.java),
                                    Void.TYPE
                                )
                                if (proxyResult.isSupported) {
                                    return
                                }
                            }
                            trackEventVarargs(
                                "H5AppManager",
                                mapOf(
                                    "method" to "isReallyReload",
                                    "action" to "homepage_reload_force_exit",
                                    "result" to "success"
                                )
                            )

                            ActivityStackManager.getInstance().finishAllActivities()
                            exitProcess(0)
                        }

                    }
                    // The exit is deferred until the app next enters the background, so the
                    // process is not ended while it is in the foreground.
                    AppEventManager.getInstance()
                        .register(AppEvent.Kind.enterBackground, bkListener)
                    // The full stack trace is captured as text for the exception event. The
                    // message defaults to empty when it is null.
                    val stringWriter = StringWriter()
                    val printWriter = PrintWriter(stringWriter)
                    e.printStackTrace(printWriter)
                    printWriter.flush()
                    val errorTrace = stringWriter.toString()
                    val params = mutableMapOf("errorTrace" to errorTrace)
                    params["msg"] = e.message ?: ""
                    params["result"] = "-1"
                    params["note"] = "isReallyReload"
                    MPLogger.event("H5AppManager", "exception", params)
                    printWriter.close()
                    trackEventVarargs(
                        "H5AppManager",
                        mapOf(
                            "method" to "isReallyReload",
                            "action" to "homepage_reload_webview",
                            "result" to "fail"
                        )
                    )
                }
            }
        } catch (e2: Throwable) {
            // Catches anything thrown while finding the activity or fragment or launching the
            // coroutine. reloadVersion keeps the new remote version on this path, so the same
            // version is not attempted again.
            val stringWriter = StringWriter()
            val printWriter = PrintWriter(stringWriter)
            e2.printStackTrace(printWriter)
            printWriter.flush()
            val errorTrace = stringWriter.toString()
            val params = mutableMapOf("errorTrace" to errorTrace)
            params["msg"] = e2.message ?: ""
            params["result"] = "-1"
            params["note"] = "isReallyReload"
            MPLogger.event("H5AppManager", "exception", params)
            printWriter.close()
            trackEventVarargs(
                "H5AppManager",
                mapOf(
                    "method" to "isReallyReload",
                    "action" to "homepage_reload_fragment",
                    "result" to "fail"
                )
            )
            return false
        }

        // Reached only after the coroutine was launched. The reload's outcome is reported through
        // tracking events, not through this return value.
        return true
    }
}
