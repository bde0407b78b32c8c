/*
 * Reports risk events for one page scene through MPLogger under the "fensili" category.
 * reportEmulator sends one emulator event with the cached emulator flag, USB-debugging state and
 * optional network and root info. detectScriptClick registers a RiskDetector listener that, on its
 * first trigger, unregisters itself and sends a script-click event. Both reports run on
 * Dispatchers.IO in a fresh MainScope and swallow every exception, so a failure just means no
 * event. The emulator flag and local IP are cached in the companion and shared by all Scene
 * instances.
 */
package com.beldanex.fans.anti

import android.app.Activity
import android.content.Context
import android.provider.Settings
import android.view.View
import com.alipay.instantrun.ChangeQuickRedirect
import com.alipay.instantrun.PatchProxy
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.util.logDebug
import com.mpaas.mas.adapter.api.MPLogger
import detector.RiskDetector
import java.net.NetworkInterface
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class Scene(
    val page: String
) {
    private val category = "fensili"
    private val emulatorEvent = "anti_emulator"
    private val scriptClickEvent = "anti_script_click"

    fun  detectScriptClick(activity: Activity) {
        val redirect = quickRedirect
        if (redirect != null && PatchProxy.proxy(arrayOf<Any?>(activity), this, redirect, false, "29", arrayOf<Class<*>>(
                Activity::class.java), Void.TYPE).isSupported) {
            return
        }
        // Inside the lambda, quickRedirect is the companion field and this is the Scene, since a
        // lambda has no receiver of its own.
        RiskDetector.registerScriptClick(activity) { view, i ->
            val clickRedirect = quickRedirect
            if (clickRedirect == null || !PatchProxy.proxy(arrayOf<Any?>(view, i), this, clickRedirect, false, "39", arrayOf<Class<*>>(
                    View::class.java, Int::class.javaPrimitiveType!!), Void.TYPE).isSupported) {
                // Unregistering before reporting limits one registration to one report, as long as
                // the view's context is the activity itself; otherwise the listener stays
                // registered.
                if (view.context is Activity) {
                    unregisterScriptClick(view.context as Activity)
                }
                reportScriptClick(view, i)
            }
        }
    }

    fun isUsbDebuggingEnabled(context: Context): Boolean {
        val redirect = quickRedirect
        if (redirect != null) {
            val result = PatchProxy.proxy(arrayOf<Any?>(context), this, redirect, false, "33", arrayOf<Class<*>>(
                Context::class.java), Boolean::class.javaPrimitiveType!!)
            if (result.isSupported) {
                return result.result as Boolean
            }
        }
        return try {
            // A missing setting falls back to 0, and any nonzero value counts as enabled, so 1
            // gives true.
            val adbEnabled = Settings.Secure.getInt(
                context.contentResolver,
                Settings.Global.ADB_ENABLED,
                0
            )
            val enabled = adbEnabled != 0
            logDebug(
                "AntiDetector",
                "USB Debugging Enabled: $enabled"
            ) // 使用 logDebug 记录调试信息
            enabled
        } catch (e: Settings.SettingNotFoundException) {
            logDebug("AntiDetector", "Error checking USB debugging status") // 使用 logDebug 记录错误
            false
        }
    }

    fun unregisterScriptClick(activity: Activity) {
        val redirect = quickRedirect
        if (redirect != null && PatchProxy.proxy(arrayOf<Any?>(activity), this, redirect, false, "31", arrayOf<Class<*>>(
                Activity::class.java), Void.TYPE).isSupported) {
            return
        }
        try {
            RiskDetector.unregisterScriptClick(activity)
        }catch (e: Throwable) {

        }
    }

    fun reportEmulator(activity: Activity) {
        val redirect = quickRedirect
        if (redirect != null && PatchProxy.proxy(arrayOf<Any?>(activity), this, redirect, false, "32", arrayOf<Class<*>>(
                Activity::class.java), Void.TYPE).isSupported) {
            return
        }
        // Runs off the main thread, and every error is swallowed inside the coroutine so the
        // caller is never affected.
        MainScope().launch(Dispatchers.IO) {
            try {
                val f = AntiDetectConfig
                val config = f.getDetectConfig()
                // Null means not yet checked; the first report in the process runs
                // RiskDetector.isEmulator and later reports reuse the stored result.
                if (getEmulatorFlag() == null) {
                    setEmulatorFlag(RiskDetector.isEmulator(AppContextHolder.getApplication(), config))
                }
                val param = mutableMapOf<String, String>()
                // code is "1" only when the flag is true; false and a still-null flag both give
                // "0".
                if (getEmulatorFlag() == true) {
                    param["code"] = "1"
                } else {
                    param["code"] = "0"
                }
                param["msg"] = RiskDetector.getEmulatorInfo()
                param["url"] = page
                // In this event the USB-debugging state goes in "type", while the script-click
                // event puts it in "code".
                param["type"] = run {
                    if (isUsbDebuggingEnabled(activity)) {
                        "1"
                    } else {
                        "0"
                    }
                }
                // When skipEnvInfo returns true the event carries neither localIP nor isRoot; a
                // missing IP is sent as an empty string.
                if (!f.skipEnvInfo()) {
                    param["localIP"] = getOrLoadLocalIp() ?: ""
                    param["isRoot"] = RiskDetector.isRooted().toString()
                }
                logDebug("AntiDetector", "$emulatorEvent, param=${param}") // 使用 logDebug 记录参数
                MPLogger.event(emulatorEvent, category, param)
            } catch (e : Throwable) { }
        }
    }

    fun reportScriptClick(view: View, reason: Int) {
        val redirect = quickRedirect
        if (redirect != null && PatchProxy.proxy(arrayOf<Any?>(view, reason), this, redirect, false, "30", arrayOf<Class<*>>(
                View::class.java, Int::class.javaPrimitiveType!!), Void.TYPE).isSupported) {
            return
        }
        MainScope().launch(Dispatchers.IO) {
            try {
                val context = AppContextHolder.getApplication()
                // The script-click info is read from the application context, while the USB check
                // uses the clicked view's context.
                val param = mapOf(
                    "msg" to RiskDetector.getScriptClickInfo(context),
                    "url" to page,
                    "reason" to reason.toString(),
                    "code" to if (isUsbDebuggingEnabled(view.context)) "1" else "0"
                )
                logDebug("AntiDetector", "$scriptClickEvent, param=${param}") // 使用 logDebug 记录参数
                MPLogger.event(scriptClickEvent, category, param)
            } catch (e : Throwable) { }

        }
    }

    companion object {
        @JvmField
        var quickRedirect: ChangeQuickRedirect? = null
        /**
         * Both caches live in the companion, so every Scene shares one IP and one emulator result
         * for the process.
         */
        private var cachedLocalIp: String? = null
        private var cachedFlag: Boolean? = null

        fun getLocalIp(): String? {
            val redirect = quickRedirect
            if (redirect != null) {
                val result = PatchProxy.proxy(arrayOf<Any?>(), this, redirect, false, "38",
                    arrayOf<Class<*>>(), String::class.java
                )
                if (result.isSupported) {
                    return result.result as String?
                }
            }
            return try {
                // 获取所有网络接口
                val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
                // Interfaces and their addresses are tried in enumeration order, and the first
                // match wins.
                for (networkInterface in interfaces) {
                    // 获取网络接口下的所有IP地址
                    val addrs = Collections.list(networkInterface.inetAddresses)
                    for (addr in addrs) {
                        // 仅返回非回环地址（排除127.0.0.1）和IPv4地址
                        if (!addr.isLoopbackAddress && addr.hostAddress?.indexOf(":") == -1) {
                            return addr.hostAddress
                        }
                    }
                }
                // No matching address, or any exception while enumerating, yields null.
                null
            } catch (e: Throwable) {
                null
            }
        }

        fun getOrLoadLocalIp(): String? {
            val redirect = quickRedirect
            if (redirect != null) {
                val result = PatchProxy.proxy(arrayOf<Any?>(), this, redirect, false,
                    "36", arrayOf<Class<*>>(), String::class.java
                )
                if (result.isSupported) {
                    return result.result as String?
                }
            }
            val localIp = cachedLocalIp
            // A null or empty cache is reloaded on every call, so a failed lookup is retried on
            // the next report.
            if (localIp.isNullOrEmpty()) {
                cachedLocalIp = getLocalIp()
            }
            return cachedLocalIp
        }

        fun getEmulatorFlag(): Boolean? {
            val redirect = quickRedirect
            if (redirect != null) {
                val result = PatchProxy.proxy(arrayOf<Any?>(), this, redirect, false, "34",
                    arrayOf<Class<*>>(), Boolean::class.javaObjectType
                )
                if (result.isSupported) {
                    return result.result as Boolean?
                }
            }
            return cachedFlag
        }

        fun setEmulatorFlag(b: Boolean?) {
            val redirect = quickRedirect
            if (redirect != null && PatchProxy.proxy(arrayOf<Any?>(b), this, redirect, false, "35", arrayOf<Class<*>>(
                    Boolean::class.javaObjectType), Void.TYPE).isSupported) {
                return
            }
            // Passing null clears the cache, so the next reportEmulator runs the emulator check
            // again.
            cachedFlag = b
        }
    }
}
