/*
 * Runs a background check of the home-tab offline package: it refreshes app info, fetches the
 * newest version, compares it with the version the provider reports, then downloads and installs
 * as needed. Every exit is reported through accessTrackDownloadHomePackage. The callback classes
 * turn the SDK's listener results into continuation resumes, so the suspending helpers can await
 * them. The foreground listener starts a check only when the check interval has elapsed. The
 * background listener reloads the home page when isUpdating() is true, and check sets updating
 * only after a successful install.
 */
package com.beldanex.fans.nebula

import com.alipay.mobile.nebula.appcenter.download.H5DownloadCallback
import com.alipay.mobile.nebula.appcenter.download.H5DownloadRequest
import com.alipay.mobile.nebula.provider.H5AppProvider
import com.alipay.mobile.nebula.util.H5Utils
import com.beldanex.fans.basic.event.AppEvent
import com.beldanex.fans.basic.event.AppEventListener
import com.beldanex.fans.basic.AppState
import com.beldanex.fans.util.logDebug
import com.mpaas.nebula.adapter.api.MpaasNebulaInstallCallback
import com.mpaas.nebula.adapter.api.MpaasNebulaUpdateCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

object MpaasUpdatePackageManager {
    private const val TAG = "MpaasUpdatePackageManager"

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
            val isDue = accessIsCheckIntervalElapsed()
            logDebug(TAG, "回前台，是否触发检查 $isDue")
            if (isDue) {
                accessCheckUpdate()
            }
        }
    }

    /**
     * 进后台时，若新离线包已安装，触发 reload 使其生效
     */
    private class BackgroundEventListener : AppEventListener {
        override fun onAppEvent(event: AppEvent?) {
            // Does nothing at all unless installing the home package is enabled.
            if (!isInstallHomePackageEnabled) {
                return
            }
            logDebug(TAG, "进后台，是否触发reload ${isUpdating()}, ${!AppState.reloadBlocked}")
            // Reloads only while an update is pending and AppState does not block reloads.
            if (isUpdating() && !AppState.reloadBlocked) {
                reloadHomePage(false)
            }
        }
    }


    /**
     * SupervisorJob keeps one failed check from cancelling the scope, so later launches still run.
     * Lazy creation builds the scope on first use.
     */
    private val applicationScope by lazy {
        CoroutineScope(Dispatchers.Default + SupervisorJob())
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
            val updateSuccess = accessUpdateAllApp()
            val newHomePackageVersion = accessFetchHomePackageVersion()
            // Either failure ends the flow, tracked with every flag false, the version string
            // (which may be empty) and code -1.
            if (!updateSuccess || newHomePackageVersion.isEmpty()) {
                logDebug(TAG, "updateAllApp 失败或获取tab1版本号失败")
                accessTrackDownloadHomePackage(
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
                accessTrackDownloadHomePackage(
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
                accessTrackDownloadHomePackage(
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
            if (accessIsNeedDownload(h5AppProvider, appId, hostPackageVersion)) {
                logDebug(TAG, "下载")
                val (downloadSuccess, errorCode, errorMsg) = accessDownloadApp(
                    h5AppProvider,
                    appId,
                    hostPackageVersion
                )
                // errorCode and errorMsg come straight from OfflinePackageDownloadCallback, so -1
                // here means a cancel or a failure that reported code 0.
                if (!downloadSuccess) {
                    logDebug(TAG, "离线包下载失败")
                    accessTrackDownloadHomePackage(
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
            if (!accessIsInstalled(h5AppProvider, appId, hostPackageVersion)) {
                val installSuccess = accessInstallApp(appId, hostPackageVersion, h5AppProvider)
                if (!installSuccess) {
                    logDebug(TAG, "离线包安装失败")
                    accessTrackDownloadHomePackage(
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
            accessTrackDownloadHomePackage(
                true,
                true,
                true,
                newHomePackageVersion,
                0,
                null
            )
            // Updating is set only after the successful install has been tracked, so no early
            // return changes it.
            setUpdating(true)
            accessNotifyDownloadSuccess(appId, hostPackageVersion)
        }
    }

}
