/*
 * Keeps the home-tab offline web package current, reporting each step to analytics. Lifecycle
 * listeners and launched tasks run on one shared coroutine scope, and the callback-style
 * H5AppProvider and MPNebula APIs are turned into suspend functions with suspendCoroutine. The
 * installed home version is read from the session parameters of the web page in HomeActivity's
 * home tab, with a fixed app id's version as fallback. The updating flag and lastCheckTime are
 * shared state; init must run first so that listeners and the first checks are in place.
 */
package com.beldanex.fans.nebula

import analytics.AnalyticsTracker
import android.os.Bundle
import com.alipay.mobile.nebula.appcenter.downloadImpl.H5DownLoadCallBackList
import com.alipay.mobile.nebula.provider.H5AppProvider
import com.alipay.mobile.nebula.util.H5ServiceUtils
import com.beldanex.fans.basic.ActivityStackManager
import com.beldanex.fans.basic.event.AppEvent
import com.beldanex.fans.basic.event.AppEventManager
import com.beldanex.fans.biz.main.FansMainFragment
import com.beldanex.fans.biz.main.FansWebFragment
import com.beldanex.fans.uicontroller.HomeActivity
import com.beldanex.fans.util.ConfigUtil
import com.beldanex.fans.util.H5OnlineManager
import com.beldanex.fans.util.logDebug
import com.beldanex.fans.util.trackEventVarargs
import com.mpaas.mas.adapter.api.MPLogger
import com.mpaas.nebula.adapter.api.MPNebula
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.PrintWriter
import java.io.StringWriter
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * 更新离线包管理类
 *
 */
object MpaasUpdatePackageManager {
    
    private const val TAG = "MpaasUpdatePackageManager"
    
    /**
     * SupervisorJob lets one failing child coroutine end without cancelling the others or the
     * scope; lazy builds the scope on first use.
     */
    private val applicationScope: CoroutineScope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.Default) }
    
    // 刷新首页时重置为false
    private var updating = false
    
    /**
     * Starts at load time, not zero, so the first interval check passes only three minutes after
     * this object is first used.
     */
    private var lastCheckTime = System.currentTimeMillis()
    
    /**
     * Registers the lifecycle listeners, then may start the home-version task when the remote
     * switch allows it, then starts the update check unless online mode is on.
     */
    fun init() {
        AppEventManager.getInstance().addListener(AppEvent.Kind.becomeActive, ForegroundEventListener())
        AppEventManager.getInstance().addListener(AppEvent.Kind.enterBackground, BackgroundEventListener())
        updateEventTab1Package()
        checkUpdate()
    }
    
    /**
     * 是否距离上一次检查3分钟之后
     */
    private fun isCheckIntervalElapsed(): Boolean {
        // Moves lastCheckTime forward only when returning true, so the window restarts from the
        // last passing call: last check at 0, a call at 2 min returns false, a call at 3 min 1 s
        // returns true and resets.
        val elapsed = System.currentTimeMillis()
        val elapsedTime = elapsed - lastCheckTime
        val isEnable = lastCheckTime != 0L && elapsedTime > 3 * 60 * 1000L
        if (isEnable) {
            lastCheckTime = elapsed
        }
        return isEnable
    }
    
    /**
     * 刷新首页
     */
    private fun reloadHomePage(isPlugin: Boolean) {
        // Clears the updating flag before the reload is queued on the main thread, so a new update
        // round is not blocked while the reload runs.
        updating = false
        applicationScope.launch(Dispatchers.Main) {
            ReloadHomePageTask(isPlugin)
        }
    }
    
    private fun checkUpdate() {
        // Returns without checking when H5OnlineManager reports online mode.
        if (H5OnlineManager.isEnabled()) return
        applicationScope.launch(Dispatchers.Default) { CheckUpdateTask() }
    }
    
    private fun updateEventTab1Package() {
        if (isInstallHomePackageEnabled()) {
            applicationScope.launch(Dispatchers.Default) { EventTab1PackageVersionTask() }
        }
    }
    
    /**
     * An empty tab1 version falls back to the app version for the fixed id; a null there throws
     * NullPointerException.
     */
    fun getHomePackageVersion(): String =
        getTab1HomePackageVersion().ifEmpty { ApkUpdateManager.getAppVersion("68687967")!! }
    
    private fun notifyDownloadSuccess(appId: String?, version: String?) {
        logDebug(TAG, "通知前端离线包更新 $appId, $version")
        // Null appId or version is stored as null in the analytics bundle.
        AnalyticsTracker.sendEvent("package_download_success", Bundle().apply {
            putString("appId", appId)
            putString("version", version)
        })
    }
    
    /**
     * Runs up to seven attempts, one plus six retries, 2000 ms apart, so it gives up after about
     * 12 s; an empty version counts as a failure, and the final failure returns "".
     */
    private suspend fun fetchHomePackageVersion(): String {
        val result = runCatching {
            retryWhen(6, 2000) {
                val homePackageVersion = getTab1HomePackageVersion()
                if (homePackageVersion.isEmpty()) {
                    throw IllegalStateException("获取tab1版本失败")
                }
                homePackageVersion
            }
        }
        if (result.isFailure) {
            logDebug(TAG, "重试获取tab1离线包版本号失败")
        }
        result.onSuccess {
            logDebug(TAG, "获取tab1离线包版本号成功， $it")
        }
        return result.getOrNull() ?: ""
    }
    
    /**
     * Runs block up to maxRetry + 1 times and rethrows the last error. With maxRetry 0 there is a
     * single attempt and no delay.
     */
    suspend fun <T> retryWhen(
        maxRetry: Int, interval: Long, block: suspend () -> T
    ): T {
        var retryCount = 0
        while (true) {
            try {
                return block()
            } catch (e: Throwable) {
                retryCount++
                if (retryCount > maxRetry) {
                    throw e
                }
                logDebug(TAG, "Retrying after ${interval}ms, attempt $retryCount/$maxRetry, error: $e")
                delay(interval)
            }
        }
    }
    
    private fun trackReloadHomePackage(isAutoReload: Boolean) {
        // The flag is sent as the text "true" or "false".
        trackEventVarargs("reload_home_package", mapOf("type" to if (isAutoReload) "true" else "false"))
        logDebug(TAG, "reload_home_package 埋点，是否前端调用 $isAutoReload")
    }
    
    private fun trackDownloadHomePackage(
        isAutoDownload: Boolean,
        isFirst: Boolean?,
        isSuccess: Boolean?,
        version: String?,
        resultCode: Int?,
        errorMessage: String?
    ) {
        // Only non-null arguments become parameters, and "type" is always added. An empty version
        // becomes "0": isAutoDownload true, version "" and the rest null give {type=true,
        // local_version=0}.
        val trackParams = mutableListOf<Pair<String, String>>().apply {
            resultCode?.let {
                add("code" to resultCode.toString())
            }
            isSuccess?.let {
                add("status" to if (it) "true" else "false")
            }
            isFirst?.let {
                add("stage" to if (it) "true" else "false")
            }
            add("type" to if (isAutoDownload) "true" else "false")
            version?.let {
                add("local_version" to version.ifEmpty { "0" })
            }
            errorMessage?.let {
                add("msg" to errorMessage)
            }
        }.toMap()
        trackEventVarargs("download_home_package", trackParams)
        logDebug(TAG, "download_home_package 埋点， params=$trackParams")
    }
    
    private suspend fun installApp(
        appId: String,
        version: String,
        provider: H5AppProvider
    ): Boolean = suspendCoroutine { continuation ->
        val callback = InstallCallback(continuation)
        // The coroutine stays suspended until InstallCallback resumes the continuation; if it
        // never does, the caller waits forever.
        provider.installApp(appId, version, callback)
    }
    
    private suspend fun isInstalled(
        provider: H5AppProvider,
        appId: String,
        version: String
    ): Boolean = suspendCoroutine { continuation ->
        applicationScope.launch(Dispatchers.Main) {
            // The check runs on the main thread, and the continuation is resumed from inside
            // IsInstalledTask.
            IsInstalledTask(continuation, provider, appId, version)
        }
    }
    
    private suspend fun isNeedDownload(
        provider: H5AppProvider,
        appId: String,
        newVersion: String
    ): Boolean = suspendCoroutine { continuation ->
        applicationScope.launch(Dispatchers.Main) {
            // The continuation is resumed from IsNeedDownloadTask, which runs on the main thread
            // like IsInstalledTask.
            IsNeedDownloadTask(continuation, provider, appId, newVersion)
        }
    }
    
    private suspend fun updateAllApp(): Boolean = suspendCoroutine { continuation ->
        val callback = UpdateCallback(continuation)
        // Suspends until UpdateCallback resumes with the result of updating every app.
        MPNebula.updateAllApp(callback)
    }
    
    /**
     * The result holds success, a result code and an optional message. A missing app-center
     * service resumes at once with (false, -1, null).
     */
    private suspend fun downloadApp(
        provider: H5AppProvider,
        appId: String,
        version: String
    ): Triple<Boolean, Int, String?> = suspendCoroutine { continuation ->
        val appCenterService = H5ServiceUtils.getAppCenterService()
        if (null == appCenterService) {
            logDebug(TAG, "下载失败：h5AppCenterService is null")
            continuation.resume(Triple(false, -1, null))
            return@suspendCoroutine
        }
        
        val h5App = appCenterService.getH5App()
        // Setting appInfo from the provider lets h5App supply the download URL for this appId.
        h5App.appInfo = provider.getAppInfo(appId)
        val downloadUrl = h5App.downloadUrl
        val callback = OfflinePackageDownloadCallback(continuation, provider, appId, version)
        // If that URL is already downloading, the callback joins the running task, so no second
        // download starts.
        if (H5DownLoadCallBackList.isDownloadTaskExists(downloadUrl)) {
            logDebug(TAG, "已有下载任务")
            H5DownLoadCallBackList.registerCallback(downloadUrl, callback)
        } else {
            logDebug(TAG, "发起下载")
            provider.downloadApp(appId, version, callback)
        }
    }
    
    /**
     * 获取tab1首页离线包版本
     */
    private fun getTab1HomePackageVersion(debug: Boolean = false): String {
        // Records the last step reached so that debug failure logs show where the lookup broke.
        var step = "begin"
        return runCatching {
            // Each step throws inside runCatching when its link is missing: no HomeActivity, no
            // FansMainFragment, no FansWebFragment for the home tab, or a version param that is
            // absent or not a String. Any of these yields "".
            val activity = ActivityStackManager.getInstance().getActivity(HomeActivity::class.java)!! as HomeActivity
            if (debug) {
                step = "ac:$activity"
            }
            val fragment = activity.supportFragmentManager.fragments
                .filterIsInstance<FansMainFragment>()
                .firstOrNull()!!
            if (debug) {
                step = "fragment:$activity"
            }
            val webFragment = fragment.findTabFragment("ID_HOME") as? FansWebFragment
            if (debug) {
                step = "webFragment:$activity"
            }
            val version = webFragment!!.h5Page.session.params["version"] as String
            if (debug) {
                step = "params:${webFragment.h5Page.session.params}"
            }
            version
        }.onFailure {
            // Only in debug mode is the failure sent to MPLogger, with step, message, stack trace
            // and result -1.
            if (debug) {
                val note = "getTab1HomePackageVersionError $step"
                val stringWriter = StringWriter()
                val printWriter = PrintWriter(stringWriter)
                it.printStackTrace(printWriter)
                printWriter.flush()
                val trace = stringWriter.toString()
                val params = mutableMapOf("errorTrace" to trace)
                params["msg"] = it.message ?: ""
                params["result"] = "-1"
                params["note"] = note
                MPLogger.event(TAG, "exception", params)
                printWriter.close()
            }
        }.getOrElse { "" }
    }
    
    private fun isInstallHomePackageEnabled(): Boolean {
        // Enabled only when the remote config value is exactly "true"; a missing value defaults to
        // "false".
        return ConfigUtil.getConfig("install_home_package_enable", "false") == "true"
    }
}
