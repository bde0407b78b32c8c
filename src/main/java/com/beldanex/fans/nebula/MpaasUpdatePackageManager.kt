/*
 * Keeps the home-tab offline web package current, reporting each step to analytics. Lifecycle
 * listeners and launched tasks run on one shared coroutine scope, and the callback-style
 * H5AppProvider and MPNebula APIs are turned into suspend functions with suspendCoroutine. The
 * installed home version is read from the session parameters of the web page in HomeActivity's
 * home tab, with a fixed app id's version as fallback. The updating flag and lastCheckTime are
 * shared state; init must run first so that listeners and the first checks are in place.
 *
 * Runs a background check of the home-tab offline package: it refreshes app info, fetches the
 * newest version, compares it with the version the provider reports, then downloads and installs
 * as needed. Every exit is reported through trackDownloadHomePackage. The callback classes
 * turn the SDK's listener results into continuation resumes, so the suspending helpers can await
 * them. The foreground listener starts a check only when the check interval has elapsed. The
 * background listener reloads the home page when updating is true, and check sets updating
 * only after a successful install.
 */
package com.beldanex.fans.nebula

import analytics.AnalyticsTracker
import android.os.Bundle
import com.alipay.mobile.h5container.api.H5Page
import com.alipay.mobile.nebula.appcenter.download.H5DownloadCallback
import com.alipay.mobile.nebula.appcenter.download.H5DownloadRequest
import com.alipay.mobile.nebula.appcenter.downloadImpl.H5DownLoadCallBackList
import com.alipay.mobile.nebula.provider.H5AppProvider
import com.alipay.mobile.nebula.util.H5ServiceUtils
import com.alipay.mobile.nebula.util.H5Utils
import com.alipay.mobile.nebulacore.ui.H5Activity
import com.alipay.mobile.nebulacore.ui.H5Fragment
import com.beldanex.fans.basic.ActivityStackManager
import com.beldanex.fans.basic.AppState
import com.beldanex.fans.basic.event.AppEvent
import com.beldanex.fans.basic.event.AppEventListener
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
import com.mpaas.nebula.adapter.api.MpaasNebulaInstallCallback
import com.mpaas.nebula.adapter.api.MpaasNebulaUpdateCallback
import java.io.PrintWriter
import java.io.StringWriter
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object MpaasUpdatePackageManager {
    
    private const val TAG = "MpaasUpdatePackageManager"
    
    /**
     * SupervisorJob lets one failing child coroutine end without cancelling the others or the
     * scope; lazy builds the scope on first use.
     */
    private val applicationScope: CoroutineScope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.Default) }
    
    // 刷新首页时重置为false
    private var updating = false

    /** Set when the home tab's package version could not be read. */
    private var tab1VersionMissing = false
    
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
            reloadHomePageTask(isPlugin)
        }
    }
    
    private fun checkUpdate() {
        // Returns without checking when H5OnlineManager reports online mode.
        if (H5OnlineManager.isEnabled) return
        applicationScope.launch(Dispatchers.Default) { check() }
    }
    
    private fun updateEventTab1Package() {
        if (isInstallHomePackageEnabled()) {
            applicationScope.launch(Dispatchers.Default) { eventTab1PackageVersionTask() }
        }
    }
    
    /**
     * An empty tab1 version falls back to the app version for the fixed id; a null there throws
     * NullPointerException.
     */
    fun getHomePackageVersion(): String =
        getTab1HomePackageVersion().ifEmpty { Util.getH5PackageVersion("68687967")!! }
    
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
            continuation.resume(provider.isInstalled(appId, version))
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
            continuation.resume(provider.isNeedDownload(appId, newVersion))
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


    /**
     * Bridges download callbacks to a continuation that yields (success, errorCode, errorMsg);
     * success always comes as code 0 with a null message.
     */
    private class OfflinePackageDownloadCallback(
        private val continuation: Continuation<Triple<Boolean, Int, String?>>,
        private val provider: H5AppProvider,
        private val appId: String,
        private val version: String,
    ) : H5DownloadCallback() {
        override fun onCancel(h5DownloadRequest: H5DownloadRequest?) {
            super.onCancel(h5DownloadRequest)
            // A cancel counts as failure, with code -1 and no message.
            continuation.resume(Triple(false, -1, null))
        }

        override fun onFailed(h5DownloadRequest: H5DownloadRequest?, errorCode: Int, errorMsg: String?) {
            super.onFailed(h5DownloadRequest, errorCode, errorMsg)
            logDebug(TAG, "下载失败 $errorCode, $errorMsg")
            // A failed download may still leave this appId and version usable, so availability is
            // checked again, and a usable package is reported as success.
            if (provider.isAvailable(appId, version)) {
                logDebug(TAG, "再查一下是否可用")
                continuation.resume(Triple(true, 0, null))
            } else {
                // Zero is kept for success, so a failure that reports code 0 becomes -1. For
                // example, onFailed(req, 0, "x") resumes with (false, -1, "x"), while code 404
                // passes through unchanged.
                val code = if (errorCode == 0) -1 else errorCode
                continuation.resume(Triple(false, code, errorMsg))
            }
        }

        override fun onFinish(h5DownloadRequest: H5DownloadRequest?, savePath: String?) {
            super.onFinish(h5DownloadRequest, savePath)
            continuation.resume(Triple(true, 0, null))
        }
    }

    /**
     * App 回到前台，检查 h5 包是否可以更新
     */
    private class ForegroundEventListener : AppEventListener {
        /**
         * Checks the interval first, so frequent foreground events do not each start a full update
         * check.
         */
        override fun onAppEvent(event: AppEvent?) {
            val isDue = isCheckIntervalElapsed()
            logDebug(TAG, "回前台，是否触发检查 $isDue")
            if (isDue) {
                checkUpdate()
            }
        }
    }

    /**
     * 进后台时，若新离线包已安装，触发 reload 使其生效
     */
    private class BackgroundEventListener : AppEventListener {
        override fun onAppEvent(event: AppEvent?) {
            // Does nothing at all unless installing the home package is enabled.
            if (!isInstallHomePackageEnabled()) {
                return
            }
            logDebug(TAG, "进后台，是否触发reload $updating, ${!AppState.reloadBlocked}")
            // Reloads only while an update is pending and AppState does not block reloads.
            if (updating && !AppState.reloadBlocked) {
                reloadHomePage(false)
            }
        }
    }


    /**
     * Resumes with true when the app is reported as already installed, and otherwise with the
     * install result; isPatch is ignored.
     */
    private class InstallCallback(
        private val continuation: Continuation<Boolean>
    ) : MpaasNebulaInstallCallback() {
        override fun onAppHasInstalled(appId: String?, version: String?) {
            super.onAppHasInstalled(appId, version)
            logDebug(TAG, "installApp 已安装回调")
            continuation.resume(true)
        }

        override fun onResult(success: Boolean, isPatch: Boolean) {
            super.onResult(success, isPatch)
            logDebug(TAG, "installApp 回调 $success")
            continuation.resume(success)
        }
    }

    private class UpdateCallback(private val continuation: Continuation<Boolean>) :
        MpaasNebulaUpdateCallback() {
        /**
         * Only success is passed on; isLimit and detailCode are dropped.
         */
        override fun onResult(success: Boolean, isLimit: Boolean, detailCode: String?) {
            continuation.resume(success)
        }
    }

    /**
     * 检查 tab1 离线包的更新
     */
    private fun check() {
        applicationScope.launch {
            logDebug(TAG, "拉取最新离线包版本")
            val updateSuccess = updateAllApp()
            val newHomePackageVersion = fetchHomePackageVersion()
            // Either failure ends the flow, tracked with every flag false, the version string
            // (which may be empty) and code -1.
            if (!updateSuccess || newHomePackageVersion.isEmpty()) {
                logDebug(TAG, "updateAllApp 失败或获取tab1版本号失败")
                trackDownloadHomePackage(
                    false,
                    false,
                    false,
                    newHomePackageVersion,
                    -1,
                    null
                )
                return@launch
            }

            // 跟主包的版本比较一下
            val h5AppProvider =
                H5Utils.getProvider(H5AppProvider::class.java.name) as H5AppProvider?
            if (h5AppProvider == null) {
                logDebug(TAG, "provider 为空")
                trackDownloadHomePackage(
                    true,
                    false,
                    false,
                    newHomePackageVersion,
                    -1,
                    "provider is null"
                )
                return@launch
            }

            val appId = "YOUR_TAB1_APP_ID"
            // The download, install and notify steps below all use hostPackageVersion, not
            // newHomePackageVersion.
            val hostPackageVersion = h5AppProvider.getVersion(appId)
            logDebug(
                TAG,
                "主包最高版本 $hostPackageVersion, tab1离线包版本成功，版本 $newHomePackageVersion"
            )
            // Matching versions mean there is nothing to do, so this is tracked as a success with
            // code 0.
            if (newHomePackageVersion == hostPackageVersion) {
                logDebug(TAG, "tab1离线包已经是最高版本了")
                trackDownloadHomePackage(
                    true,
                    false,
                    false,
                    newHomePackageVersion,
                    0,
                    null
                )
                return@launch
            }

            // 下载新包
            logDebug(TAG, "检查是否安装")
            // When no download is needed, the flow still goes on to the install check, so a
            // package that is already downloaded can still be installed.
            if (isNeedDownload(h5AppProvider, appId, hostPackageVersion)) {
                logDebug(TAG, "下载")
                val (downloadSuccess, errorCode, errorMsg) = downloadApp(
                    h5AppProvider,
                    appId,
                    hostPackageVersion
                )
                // errorCode and errorMsg come straight from OfflinePackageDownloadCallback, so -1
                // here means a cancel or a failure that reported code 0.
                if (!downloadSuccess) {
                    logDebug(TAG, "离线包下载失败")
                    trackDownloadHomePackage(
                        true,
                        false,
                        true,
                        newHomePackageVersion,
                        errorCode,
                        errorMsg
                    )
                    return@launch
                }
            }

            // 安装新包
            logDebug(TAG, "已下载")
            // Install runs only when the package is not installed yet, and a failed install is
            // tracked with code -1.
            if (!isInstalled(h5AppProvider, appId, hostPackageVersion)) {
                val installSuccess = installApp(appId, hostPackageVersion, h5AppProvider)
                if (!installSuccess) {
                    logDebug(TAG, "离线包安装失败")
                    trackDownloadHomePackage(
                        true,
                        false,
                        true,
                        newHomePackageVersion,
                        -1,
                        "install failed"
                    )
                    return@launch
                }
            }

            logDebug(TAG, "tab1离线包版本落后，新离线包已安装，通知前端")
            // All three flags are true only on this path. The third flag is true on every path
            // that got past the version comparison.
            trackDownloadHomePackage(
                true,
                true,
                true,
                newHomePackageVersion,
                0,
                null
            )
            // Updating is set only after the successful install has been tracked, so no early
            // return changes it.
            updating = true
            notifyDownloadSuccess(appId, hostPackageVersion)
        }
    }

    /*
     * Resets the home screen in order. It closes activities above HomeActivity, tears down every H5
     * page in each web tab of the main fragment, and reloads the tabs. It then updates the tab1
     * version event and tracks the reload.
     */
    private suspend fun reloadHomePageTask(jsCall: Boolean) {
        kotlin.runCatching {

            ActivityStackManager.getInstance().finishActivitiesAbove(HomeActivity::class.java)
            val homeActivity = ActivityStackManager
                .getInstance()
                .getActivity(HomeActivity::class.java) as HomeActivity

            // The !! makes a missing FansMainFragment fail the outer runCatching, which ends the reset
            // early.
            val topFragment = homeActivity.supportFragmentManager.fragments.filterIsInstance<FansMainFragment>().firstOrNull()!!

            val last = topFragment.getWebFragments().size

            (0 until last).forEach {
                kotlin.runCatching {
                    val fragment = topFragment.getFragmentAt(it) as? FansWebFragment
                    val h5Page = fragment?.h5Page
                    var session = fragment?.h5Page?.session

                    // close every page stacked above the tab's own page
                    while (session!!.pages.isNullOrEmpty().not()) {
                        val topPage = session.pages.peek() as H5Page
                        topPage.setHandler { return@setHandler true }
                        topPage.exitPage()
                        // Removing the page shrinks the session's stack, so the loop ends once it is
                        // empty.
                        session.removePage(topPage)
                    }

                    h5Page!!.setHandler { return@setHandler true }
                    h5Page.exitPage()
                    session.removePage(h5Page)
                }.onFailure { e ->
                    logDebug("MpaasUpdatePackageManager", "$it error: $e")
                }
            }

            logDebug("MpaasUpdatePackageManager", "homeActivity reloadAllTab")
            // Each tab reloads inside its own runCatching, so one failing reload does not stop the
            // rest.
            topFragment.getWebFragments().forEach { runCatching { it.reload() } }


            MpaasUpdatePackageManager.updateEventTab1Package()

            MpaasUpdatePackageManager.trackReloadHomePackage(jsCall)
        }.onFailure {
            logDebug("MpaasUpdatePackageManager", "reloadHomePage error: $it")
        }
    }

    /*
     * Reports the locally installed tab1 home package version ("0" when it cannot be read).
     */
    private suspend fun eventTab1PackageVersionTask() {
        var tab1PackageVersion: String = MpaasUpdatePackageManager.getTab1HomePackageVersion()
        if (tab1PackageVersion.isEmpty()) {
            logDebug(
                "MpaasUpdatePackageManager",
                "tab1 版本号获取失败，本地mpaas离线包最高版本 ${Util.getH5PackageVersion("68687967")}"
            )
            tab1VersionMissing = true
            // Falls back to "0" so the event always carries a local_version value.
            tab1PackageVersion = "0"
        }

        logDebug(
            "MpaasUpdatePackageManager",
            "home_version 埋点，tab1离线包版本号：$tab1PackageVersion"
        )
        trackEventVarargs(
            "home_version",
            mapOf("local_version" to tab1PackageVersion)
        )
    }

    /*
     * A suspend wrapper that calls the provider's own isInstalled member, since Kotlin picks members
     * over extensions.
     */
    @JvmName("providerIsInstalled")
    private suspend fun H5AppProvider.isInstalled(appId: String, version: String): Boolean {
        return isInstalled(appId, version)
    }

    /*
     * Reports that a download is needed when the version is neither installed nor available.
     */
    @JvmName("providerIsNeedDownload")
    private suspend fun H5AppProvider.isNeedDownload(appId: String, version: String): Boolean {
        if (isInstalled(appId, version)) return false

        val isAvailable = isAvailable(appId, version)
        if (isAvailable) return false

        return true
    }

    /*
     * Logs the session id and version of the H5 page in the topmost activity. It does nothing when
     * that activity or its fragment is not an H5 one.
     */
    private suspend fun printTopH5PackageVersion() {
        // Any failed cast or lookup is swallowed here, so the log line is simply skipped.
        kotlin.runCatching {
            val topH5Activity = ActivityStackManager.getInstance()
                .getTopActivity() as? H5Activity

            (topH5Activity?.currentFragment as? H5Fragment)
                ?.h5Page?.session?.params?.let {
                    val version = it.get("version") as String
                    val sessionId = it.get("sessionId") as String
                    logDebug(
                        "TopH5", "sessionId: $sessionId, version: $version"
                    )
                }
        }
    }
}
