/*
 * Routes native library loading through a stored switch: when it is on, libraries are loaded via
 * DynamicSoLoader from the app's so directory, and missing files are requested from
 * DynamicSoDownloader; when it is off, System.loadLibrary is called directly. init must run first,
 * because it reads the switch and the force-system list into memory and sets up the loader path;
 * before that, isEnable is false and every call falls back to the system loader.
 * updateEnableStatus copies remote config values into storage, so they take effect only at the
 * next init. Load failures and setup timings are reported through DynamicSoReporter and MPLogger.
 */
package com.beldanex.base.dyso

import android.content.Context
import androidx.annotation.Keep
import com.beldanex.base.dyso.DynamicSoLoader.TAG
import com.beldanex.fans.util.ConfigUtil
import com.beldanex.fans.util.PhoneUtil
import com.beldanex.fans.util.logDebug
import com.mpaas.mas.adapter.api.MPLogger
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.beldanex.fans.foundation.storage.KvStorage

/**
 * 动态加载so
 *
 * 开关：mpaas远程配置
 */
@Keep
object DynamicSo {
    private const val SP_NAME = "dyso"
    private const val SP_KEY = "dyso_enable"
    private const val SP_FORCE_SYSTEM_LOAD_KEY = "dyso_force_system_load"


    /**
     * Null until init reads storage; isEnable treats null as false, so the default of true applies
     * only once init has run.
     */
    private var enable: Boolean? = null
    private var forceSystemLoadSoNameList: List<String>? = null

    private fun initEnableStatus(context: Context) {
        enable =
            context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(SP_KEY, DEFAULT_ENABLE)
        // An empty stored string splits into a list holding one empty entry, not an empty list.
        forceSystemLoadSoNameList = context
            .getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            .getString(SP_FORCE_SYSTEM_LOAD_KEY, "")
            ?.split(",")
    }

    /**
     * 开关默认值：true
     */
    private const val DEFAULT_ENABLE = true

    internal fun isEnable() = enable ?: false

    @JvmStatic
    fun load(path: String) {
        logDebug(TAG, "load: $path")
        System.load(path)
    }

    /**
     * 读取开关，开启时注入so目录并在后台初始化下载配置
     */
    fun init(context: Context) {
        initEnableStatus(context)

        val isEnableValue = isEnable()
        val isMainProcess = PhoneUtil.isMainProcess(context)
        // Only the main process reports the switch and timings; other processes still initialise
        // and load normally.
        if (isMainProcess) {
            DynamicSoReporter.reportEnable(isEnableValue)
        }
        if (!isEnableValue) {
            return
        }
        val startLoaderTime = System.currentTimeMillis()
        // Runs synchronously on the calling thread, so the directory is set up before init
        // returns; the elapsed time is reported later as reflectTc.
        DynamicSoLoader.init(context)
        val reflectTc = System.currentTimeMillis() - startLoaderTime

        // Reading the download config runs on the IO dispatcher, so init returns without waiting
        // for it.
        GlobalScope.launch(Dispatchers.IO) {
            val startReadConfigTime = System.currentTimeMillis()
            DynamicSoDownloader.init(context)
            val readConfigTc = System.currentTimeMillis() - startReadConfigTime
            if (isMainProcess) {
                DynamicSoReporter.reportReflect(DynamicSoLoader.reflectResult, reflectTc)
                DynamicSoReporter.reportDownloader(DynamicSoDownloader.isSoListEmpty(), readConfigTc)
                logDebug(
                    TAG,
                    "DynamicSo init" +
                            " Loader res=${DynamicSoLoader.reflectResult}" +
                            ", reflectTc=$reflectTc" +
                            ", Downloader res=${DynamicSoDownloader.isSoListEmpty()}" +
                            ", readConfigTc=$readConfigTc"
                )
            }
        }
    }

    fun getPath(context: Context): String {
        // The trailing slash lets callers append a file name directly; for example, a filesDir of
        // /x/files gives /x/files/so/.
        return context.filesDir.absolutePath + "/so/"
    }

    @JvmStatic
    fun loadLibrary(soName: String) {
        if (!isEnable()) {
            systemLoadLibrary(soName)
            return
        }
        val loader = DynamicSoLoader
        logDebug(TAG, "loadLibrary: $soName, path: ${loader.path}")
        // An empty path means DynamicSoLoader.init has not run, so the library goes to the system
        // loader instead.
        if (loader.path.isEmpty()) {
            logDebug(TAG, "you must call initDynamicSoConfig first. The soPath is empty")
            systemLoadLibrary(soName)
            return
        }
        // For example, soName "foo" becomes libfoo.so under the loader path; if that file is
        // absent, the callback receives "libfoo.so".
        val fullSoName = "lib${soName}.so"
        loader.loadSoDynamically(File(loader.path + fullSoName), loader.path) {
            // 下载对应的so
            DynamicSoDownloader.downloadSoByName(it)
        }
    }

    /**
     * Compares the tag that DynamicSoReporter derives from soName with the stored list; it is false
     * before init.
     */
    internal fun isForceSystemLoad(soName: String) =
        this.forceSystemLoadSoNameList?.contains(DynamicSoReporter.toSoTag(soName)) ?: false

    /**
     * Never throws: a failure is logged and reported, and loadResult records it. When the switch
     * is on and the library is in the download list, the outcome is reported together with whether
     * the local file exists and whether path injection succeeded.
     */
    internal fun systemLoadLibrary(soName: String) {
        var loadResult = true
        try {
            System.loadLibrary(soName)
        } catch (t: Throwable) {
            DynamicSoReporter.reportLoadFailure(soName)
            val sw = StringWriter()
            val pw = PrintWriter(sw)
            t.printStackTrace(pw)
            pw.flush()
            MPLogger.event(
                TAG, "exception",
                mutableMapOf<String, String>(
                    "errorTrace" to sw.toString(),
                    "msg" to (t.message ?: ""),
                    "result" to "-1",
                    "note" to "loadLibrary failed"
                )
            )
            pw.close()
            loadResult = false
        }
        if (isEnable()) {
            val soFullName = "lib${soName}.so"
            if (DynamicSoDownloader.containsSoName(soFullName)) {
                val file = File(DynamicSoLoader.path + soFullName)
                DynamicSoReporter.reportLoad(soName, file.exists(), loadResult, DynamicSoLoader.reflectResult)
            }
        }
    }

    fun updateEnableStatus() {
        // Missing or empty config counts as "true"; any other value enables the switch only if it
        // equals "true", ignoring case.
        val enableConfig = ConfigUtil.getConfig("dyso_enable", "true").let { if (it.isNullOrEmpty()) "true" else it }
        val forceSystemLoadStr = ConfigUtil.getConfig("dyso_force_system_load", "")
        logDebug(TAG, "dyso_enable mpaas 开关 $enableConfig, 默认 true, forceSystemLoadStr=${forceSystemLoadStr}.")
        // The in-memory fields are left unchanged here; initEnableStatus reads these values on the
        // next init.
        KvStorage.open(SP_NAME).putBoolean(SP_KEY, enableConfig.equals("true", true))
        KvStorage.open(SP_NAME).putString(SP_FORCE_SYSTEM_LOAD_KEY, forceSystemLoadStr)
    }
}
