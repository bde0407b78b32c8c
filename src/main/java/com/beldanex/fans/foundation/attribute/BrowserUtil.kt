package com.beldanex.fans.foundation.attribute

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.lifecycle.lifecycleScope

import com.alipay.mobile.h5container.api.H5Bundle
import com.alipay.mobile.h5container.api.H5Page
import com.alipay.mobile.nebula.appcenter.download.H5DownloadCallback
import com.alipay.mobile.nebula.appcenter.download.H5DownloadRequest
import com.alipay.mobile.nebula.callback.H5AppInstallCallback
import com.alipay.mobile.nebula.provider.H5AppProvider
import com.alipay.mobile.nebula.util.H5Log
import com.alipay.mobile.nebula.util.H5ServiceUtils
import com.alipay.mobile.nebula.util.H5Utils
import com.alipay.mobile.nebula.webview.APWebView
import com.alipay.mobile.nebulacore.core.H5ContentProviderImpl
import com.alipay.mobile.nebulacore.core.H5PageImpl
import com.alipay.mobile.nebulacore.web.H5WebViewClient
import com.beldanex.fans.remas.util.readString
import com.beldanex.fans.util.ConfigUtil
import com.beldanex.fans.util.logDebug
import com.beldanex.fans.util.trackEventVarargs
import com.mpaas.mas.adapter.api.MPLogger

import java.io.PrintWriter
import java.io.StringWriter
import java.lang.ref.WeakReference
import java.net.URISyntaxException

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

@SuppressLint("SetJavaScriptEnabled")
object BrowserUtil {
    /**
     * Held weakly so this object never keeps a page or its activity alive. Once the page is
     * collected or cleared, the next fingerprint request builds a new page instead of reusing one.
     */
    private var currentPageRef: WeakReference<H5Page> = WeakReference(null)

    /**
     * Returns true only when the query parameter __open_in_browser__ equals "true" ignoring case.
     * For example, ?__open_in_browser__=TRUE gives true, while a missing parameter yields null and
     * so false.
     */
    @JvmStatic
    fun isOpenInBrowser(uri: Uri?): Boolean {
        if (uri == null) {
            return false
        }
        // Opaque URIs such as mailto:x have no query part, and getQueryParameter throws on them.
        // This case is therefore reported as a web_view_error event and treated as an empty value,
        // which compares as false.
        val openInBrowser = if (uri.isOpaque) {
            var s = ""
            val openInBrowserError =
                mapOf(
                    "error" to "This isn't a hierarchical URI",
                    "url" to uri.toString(),
                )
            trackEventVarargs("web_view_error", openInBrowserError)
            s
        } else {
            uri.getQueryParameter("__open_in_browser__")
        }
        return "true".equals(openInBrowser, true)
    }

    /**
     * Null or empty strings are rejected before Uri.parse, which would otherwise produce a URI for
     * any input.
     */
    @JvmStatic
    fun isOpenInBrowser(url: String?): Boolean {
        if (url.isNullOrEmpty()) {
            return false
        }
        return isOpenInBrowser(Uri.parse(url))
    }

    /**
     * Hands a URL, including intent: URIs, to another app. It returns false on empty input, an
     * unparsable URI or any exception while starting the activity, and true once the start call
     * returns.
     */
    @JvmStatic
    fun openExternalScheme(redirectUrl: String?): Boolean {
        if (redirectUrl.isNullOrEmpty()) {
            return false
        }
        val intent =
            try {
                Intent.parseUri(redirectUrl, Intent.URI_INTENT_SCHEME)
            } catch (e: URISyntaxException) {
                H5Log.w("FansH5SchemePlugin", "bad uri $redirectUrl: ${e.message}")
                null
            } ?: return false
        // Forcing the browsable category and clearing the component and selector means the parsed
        // intent can only resolve to activities that accept browsable links, not to a specific
        // component named inside the URI.
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.component = null
        intent.selector = null
        return try {
            H5Utils.startExtActivity(intent)
            H5Log.d("FansH5SchemePlugin", "start ext app: $redirectUrl")
            true
        } catch (e: Exception) {
            H5Log.e("FansH5SchemePlugin", "exception detail", e)
            false
        }
    }

    /**
     * Resumes with false when no H5AppProvider is registered and with true when the current
     * version is already installed. Otherwise it stays suspended until the download or install
     * callbacks resume it.
     */
    suspend fun installH5AppIfNeeded(): Boolean {
        return suspendCancellableCoroutine { continuation ->
            val h5AppProvider: H5AppProvider? =
                H5Utils.getProvider(H5AppProvider::class.java.name)
            if (h5AppProvider == null) {
                continuation.resume(false)
                return@suspendCancellableCoroutine
            }
            // The same version value feeds the installed check, the download and, later, the
            // install, so all three refer to one package.
            val product = h5AppProvider.getVersion("68680001")
            val isInstalled = h5AppProvider.isInstalled("68680001", product)
            if (isInstalled) {
                continuation.resume(true)
                return@suspendCancellableCoroutine
            }
            h5AppProvider.downloadApp(
                "68680001",
                product,
                InstallDownloadCallback(
                    h5AppProvider,
                    product,
                    continuation,
                )
            )
        }
    }

    /**
     * The remote switch disables fingerprinting only when its value is exactly "true"; any other
     * value, or the "false" default, leaves it enabled.
     */
    private fun isFingerprintDisabled(): Boolean {
        return ConfigUtil.getConfig("get_fingerprint_info_disable", "false") == "true"
    }

    /**
     * The callback receives (null, null) on every failure. On success it is called from
     * FingerprintWebViewClient with the values carried in the redirect URL.
     */
    @JvmStatic
    fun getVisitorIdAndFingerprintInfo(
        activity: Activity,
        callback: (visitorId: String?, fingerprintInfo: String?) -> Unit,
    ) {
        logDebug("BrowserUtil", "getVisitorIdAndFingerprintInfo method called.")
        if (isFingerprintDisabled()) {
            failWithCallback(callback, "getVisitorIdAndFingerprintInfo is disabled.")
            return
        }
        // Activities that are LifecycleOwners tie the work to their lifecycle, so it is cancelled
        // when they are destroyed. Other activities fall back to GlobalScope.
        val scope = (activity as? androidx.lifecycle.LifecycleOwner)?.lifecycleScope
            ?: GlobalScope
        // Any exception escaping the launched work lands here. The caller gets (null, null) and
        // the stack trace is sent as an MPLogger event.
        val errorHandler = CoroutineExceptionHandler { _, throwable ->
            failWithCallback(
                callback,
                "errorHandler: ${throwable.message}",
            )
            val writer = StringWriter()
            val printWriter = PrintWriter(writer)
            throwable.printStackTrace(printWriter)
            printWriter.flush()
            val stackTrace = writer.toString()
            MPLogger.event(
                "BrowserUtil",
                "exception",
                mutableMapOf(
                    "errorTrace" to stackTrace,
                    "msg" to (throwable.message ?: ""),
                    "result" to "-1",
                    "note" to "getVisitorIdAndFingerprintInfo failed.",
                ),
            )
            printWriter.close()
        }
        // The install step runs on IO because it may wait on a download. Page creation then
        // switches to Main on its own.
        scope.launch(Dispatchers.IO + errorHandler) {
            if (!installH5AppIfNeeded()) {
                failWithCallback(
                    callback,
                    "getVisitorIdAndFingerprintInfo failed. installH5AppIfNeeded failed.",
                )
                return@launch
            }
            createH5PageAndEvaluateJavascript(
                activity,
                callback,
            )
        }
    }

    /**
     * Does nothing when no page is held. Web view cleanup is posted to the page context's
     * lifecycleScope on Main. Because launch only dispatches, exitPage and the clearing of
     * currentPageRef do not wait for that block. If the context is not a LifecycleOwner, the
     * cleanup block is never launched.
     */
    @JvmStatic
    fun clearWebView() {
        val h5Page = currentPageRef.get() ?: return
        val webView = h5Page.getWebView()
        if (webView != null) {
            val errorHandler = CoroutineExceptionHandler { _, throwable ->
                if (throwable == null) {
                    return@CoroutineExceptionHandler
                }
                val writer = StringWriter()
                val printWriter = PrintWriter(writer)
                throwable.printStackTrace(printWriter)
                printWriter.flush()
                val stackTrace = writer.toString()
                MPLogger.event(
                    "BrowserUtil",
                    "exception",
                    mutableMapOf(
                        "errorTrace" to stackTrace,
                        "msg" to (throwable.message ?: ""),
                        "result" to "-1",
                        "note" to "clearWebView failed.",
                    ),
                )
                printWriter.close()
            }
            (h5Page.getContext() as? androidx.lifecycle.LifecycleOwner)?.lifecycleScope?.launch(
                Dispatchers.Main + errorHandler
            ) {
                webView.clearCache(true)
                webView.clearHistory()
                webView.stopLoading()
                webView.destroy()
            }
            h5Page.exitPage()
        }
        currentPageRef.clear()
    }

    /**
     * With a live page and web view already held, this hands the callback to that page's client
     * and re-runs the fingerprint call on the page. Otherwise it builds a new page, reads the
     * script from the installed app package and arms the client so the script runs after load.
     * Every failure calls back with (null, null) and leaves currentPageRef unchanged.
     */
    private suspend fun createH5PageAndEvaluateJavascript(
        activity: Activity,
        callback: (visitorId: String?, fingerprintInfo: String?) -> Unit,
    ) = withContext(Dispatchers.Main) {
        val h5Page = currentPageRef.get()
        val alreadyWebView = h5Page?.getWebView()
        if (h5Page == null || alreadyWebView == null) {
            // A missing H5 service and a null page from createPage both end in the same failure
            // below.
            val h5Service = H5ServiceUtils.getH5Service()
            val h5 = h5Service?.let {
                val h5Bundle = H5Bundle()
                val params = Bundle()
                params.putString("appId", "68680001")
                params.putString(
                    "url",
                    "/www/fingerprintInfo.html"
                )
                h5Bundle.setParams(params)
                it.createPage(activity, h5Bundle)
            }
            if (h5 == null) {
                failWithCallback(
                    callback,
                    "getVisitorIdAndFingerprintInfo failed. h5Service.createPage failed."
                )
                return@withContext
            }
            // The script is read from the installed app package through the session's content
            // provider, which is why installH5AppIfNeeded must succeed first. If the provider has
            // another type, the cast throws and the launch's exception handler reports it.
            val webProvider = (h5.session.webProvider as H5ContentProviderImpl)
            val jsCode = webProvider.getLocalResource(
                "https://68680001.fans.beldanex.com/www/fingerprint.umd.min.js"
            ).readString()
            if (jsCode == null) {
                failWithCallback(
                    callback,
                    "getVisitorIdAndFingerprintInfo failed. jsCode is null."
                )
                return@withContext
            }
            val webView = h5.getWebView()
            if (webView == null) {
                failWithCallback(
                    callback,
                    "getVisitorIdAndFingerprintInfo failed. webView is null."
                )
                return@withContext
            }
            // JavaScript must be enabled before either the page's scripts or the injected code can
            // run.
            webView.settings.javaScriptEnabled = true
            if (h5 !is H5PageImpl) {
                failWithCallback(
                    callback,
                    "getVisitorIdAndFingerprintInfo failed. h5Page not H5PageImpl."
                )
                return@withContext
            }
            // FingerprintWebViewClient requires an H5PageImpl, hence the type check just above.
            val webViewClient = FingerprintWebViewClient(h5, callback)
            // The order matters: inject the script first, and only in its completion ask for the
            // result, so window.Fingerprint exists when it is called. The result does not come
            // back as this evaluation's return value. It arrives as a navigation handled in
            // shouldOverrideUrlLoading.
            webViewClient.onPageFinishedCallback = {
                // 执行 jsCode
                webView.evaluateJavascript(jsCode) {
                    // 触发回调
                    val runCatching = runCatching {
                        webView.evaluateJavascript(
                            "javascript:window.Fingerprint.getFingerprintInfoSyncForAndroid()",
                            null
                        )
                    }
                    // Errors from the second evaluation are only reported as web_view_error
                    // events; the callback is not invoked here.
                    runCatching.exceptionOrNull()?.let { e ->
                        trackEventVarargs(
                            "web_view_error",
                            mapOf(
                                "error" to e.message.orEmpty(),
                            ),
                        )
                    }
                }
            }
            // The page is stored only after the client is attached, so a later call reuses a page
            // that is already set up to answer.
            webView.webViewClient = webViewClient
            currentPageRef = WeakReference(h5)
            return@withContext
        }
        // Reuse path: the script was injected on the first load, so calling the function again
        // makes the page redirect with fresh values to the same client, which now answers this
        // caller.
        (alreadyWebView.webViewClient as? FingerprintWebViewClient)?.resultCallback = callback
        alreadyWebView.evaluateJavascript(
            "javascript:window.Fingerprint.getFingerprintInfoSyncForAndroid()",
            null
        )
    }

    /**
     * Extends the container's client so its normal page handling still runs. It adds a hook after
     * load and catches the result URL.
     */
    private class FingerprintWebViewClient(
        pageImpl: H5PageImpl,
        var resultCallback: (visitorId: String?, fingerprintInfo: String?) -> Unit,
    ) : H5WebViewClient(pageImpl) {

        /**
         * Set before the client is attached to the web view. While it is null, a finished load
         * does nothing extra.
         */
        var onPageFinishedCallback: (() -> Unit)? = null

        override fun onPageFinished(webView: APWebView?, url: String?, pageSize: Long) {
            // Super runs first so the container completes its own load handling before the script
            // is injected.
            super.onPageFinished(webView, url, pageSize)
            onPageFinishedCallback?.invoke()
        }

        override fun shouldOverrideUrlLoading(webView: APWebView?, url: String?): Boolean {
            // 1.
            // beldanex://fingerprint?visitor_id={visitorId}&fingerprint_info={fingerprintInfo}
            // 2.
            // javascript:window.Fingerprint.getFingerprintInfoSyncForAndroid()
            val uri = Uri.parse(url)
            return if (uri != null && uri.getScheme() == "beldanex" && uri.getHost() == "fingerprint") {
                val visitorId = uri.getQueryParameter("visitor_id")
                val fingerprintInfo = uri.getQueryParameter("fingerprint_info")
                resultCallback(visitorId, fingerprintInfo)
                true
            } else {
                false
            }
        }
    }

    /**
     * Single failure route: the caller always receives (null, null), and the message goes only to
     * the debug log.
     */
    private fun failWithCallback(
        resultCallback: (visitorId: String?, fingerprintInfo: String?) -> Unit,
        message: String,
    ) {
        resultCallback(null, null)
        logDebug("BrowserUtil", message)
    }

    /**
     * Resumes the suspended install with false on cancel or failure. When the download finishes it
     * does not resume; it passes the continuation on to InstallCallback, which ends the wait after
     * installing.
     */
    private class InstallDownloadCallback(
        private val h5AppProvider: H5AppProvider,
        private val productVersion: String,
        private val continuation: CancellableContinuation<Boolean>
    ) : H5DownloadCallback() {
        override fun onCancel(h5DownloadRequest: H5DownloadRequest?) {
            super.onCancel(h5DownloadRequest)
            continuation.resume(false)
        }

        override fun onFailed(
            request: H5DownloadRequest?,
            errorCode: Int,
            errorMsg: String?
        ) {
            super.onFailed(request, errorCode, errorMsg)
            continuation.resume(false)
        }

        override fun onFinish(h5DownloadRequest: H5DownloadRequest?, savePath: String?) {
            super.onFinish(h5DownloadRequest, savePath)
            h5AppProvider.installApp(
                "68680001",
                productVersion,
                InstallCallback(
                    continuation,
                )
            )
        }
    }

    /**
     * Resumes with the install's success flag; the update flag is not used.
     */
    private class InstallCallback(
        private val continuation: CancellableContinuation<Boolean>
    ) : H5AppInstallCallback {
        override fun onResult(success: Boolean, update: Boolean) {
            continuation.resume(success)
        }
    }
}
