/*
 * Decides which H5 page resource URLs to serve from elsewhere, and resolves each one to a
 * replacement URL or a local file path. shouldIntercept checks, in order, the fixed URL mapping in
 * getMappedUrl (behind a remote config switch), local image/video paths, and then file extensions
 * and known hosts. That last pair applies only once refreshInterceptConfig has set
 * interceptEnabled. getResource applies the same mapping first, turns image/video hosts into a
 * file path, and otherwise downloads the URL synchronously through the session.
 */
package com.beldanex.fans.nebula.cache

import android.net.Uri
import android.text.TextUtils
import com.alipay.mobile.aompfilemanager.utils.io.TinyAppFileUtils
import com.alipay.mobile.nebula.util.H5ServiceUtils
import com.beldanex.fans.remas.DefaultSessionHolder
import com.beldanex.fans.remas.internal.AppCacheDirs
import com.beldanex.fans.remas.util.FeatureSwitch
import com.beldanex.fans.util.ConfigUtil
import com.beldanex.fans.util.logDebug
import com.mpaas.mas.adapter.api.MPLogger
import callback.DownloadCallback
import download.DownloadFile
import download.DownloadResult
import security.H5UrlChecker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.JvmStatic

/**
 * @describe H5资源缓存
 */
object H5ResourceCache {

    private val tag = "H5ResProvider"

    private val resourceExtensions = listOf(".png", ".jpg", ".jpeg", ".mp3", ".mp4", ".ttf", ".gltf", ".glb", ".fbx", ".bin")
    private val globalResourceUrls = listOf(
        "https://gw.alipayobjects.com/mdn+/[w/]+/afts/img/w+",
        "https://[w.]+/[w/]+/afts/img/w+",
    )
    private val resourceHosts = listOf(
        "mdn.alipayobjects.com",
        "v.alipayobjects.com",
        "gw.alipayobjects.com",
        "mdn.alipay.com",
        "mass.alipay.com",
        "mdgwdev.alipay.net"
    )
    /**
     * Stays false until refreshInterceptConfig runs, so until then only mapped URLs and local
     * paths are intercepted.
     */
    private var interceptEnabled = false

    /**
     * 是否拦截该资源
     */
    @JvmStatic
    fun shouldIntercept(url: String?): Boolean {
        logDebug(tag, "intercept: $url")
        url ?: return false
        if (url.isEmpty()) return false
        if (isGlobalResource(url)) {
            return true
        }
        if (isLocalPath(url)) {
            return true
        }
        if (!interceptEnabled) return false
        val uri = Uri.parse(url)
        try {
            val path = uri?.path
            if (path.isNullOrEmpty()) return false
            // Takes everything from the last dot in the path, so "/img/logo.png" gives ".png"; a
            // path without a dot makes substring throw, which the catch absorbs before the host
            // check runs.
            path.substring(path.lastIndexOf("."))
                .takeIf { resourceExtensions.contains(it) }
                ?.run {
                    return true
                }
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }

        try {
            // A listed host alone is not enough: the URL must also contain an /afts/ segment.
            if (resourceHosts.contains(uri?.host) && url.contains("/afts/")) {
                return true
            }
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }
        return false
    }

    fun getMappedUrl(url: String?):String?{
        // Matches whole URL strings exactly, so any change in version, query or scheme yields
        // null.
        return when (url) {
            "https://gw.alipayobjects.com/as/g/component/tracert/4.6.23/index.js" ->{
                "https://static-assets.example/YOUR_APP_ID_prod/www/index.js"
            }
            "https://gw.alipayobjects.com/os/lib/alipay/yuyan-monitor-web/4.1.0/dist/index.umd.min.js" ->{
                "https://static-assets.example/YOUR_APP_ID_prod/www/index.umd.min.js"
            }
            "https://gw.alipayobjects.com/os/lib/alipay/frm-runtime-client/1.12.1/dist/index.min.js" ->{
                "https://static-assets.example/YOUR_APP_ID_prod/www/dist.index.min.js"
            }
            "https://gw.alipayobjects.com/os/lib/alipay/xmas-react16-polyfill/2.0.0/dist/index.min.js" ->{
                "https://static-assets.example/YOUR_APP_ID_prod/www/index.min.js"
            }
            "https://gw.alipayobjects.com/os/lib/lottie-web/5.5.2/build/player/lottie.min.js" ->{
                "https://static-assets.example/YOUR_APP_ID_prod/www/lottie.min.js"
            }
            "https://gw.alipayobjects.com/os/lib/react/16.8.6/umd/react.production.min.js" ->{
                "https://static-assets.example/YOUR_APP_ID_prod/www/react.min.js"
            }
            "https://gw.alipayobjects.com/os/lib/react-dom/16.8.6/umd/react-dom.production.min.js" ->{
                "https://static-assets.example/YOUR_APP_ID_prod/www/dom.min.js"
            }
            else ->{
                return null
            }

        }

    }

    fun isGlobalResource(url: String?): Boolean {
        // The mapping counts only when the remote config value is exactly "true"; a missing value
        // defaults to "false".
        ConfigUtil.getConfig("android_global_resource_enable", "false")
            .takeIf { "true" == it } ?: return false
        val mappedUrl = getMappedUrl(url)
        return !mappedUrl.isNullOrEmpty()
    }

    fun isLocalPath(url: String): Boolean {
        if (TextUtils.isEmpty(url)) {
            return false
        }
        try {
            if (!url.startsWith("http://image") && !url.startsWith("https://image") && !url.startsWith("http://video") && !url.startsWith("https://video")) {
                return false
            }
            val parse = Uri.parse(url)
            val path = parse.path
            if (path == null || path.isEmpty()) {
                return false
            }
            // Paths with parent-directory segments are rejected so that the prefix checks below
            // cannot be stepped around.
            if (TinyAppFileUtils.containsRelativeParentPath(path)) {
                return false
            }
            val featurePath = FeatureSwitch.getSdcardPath()
            // Falls back to /sdcard/ when FeatureSwitch gives no SD path.
            val sdPath = if ((featurePath == null)) "/sdcard/" else featurePath
            val cacheDir: String = AppCacheDirs.getRootPath()
            // The path must sit under /sdcard/, the configured SD path or the app cache root. In
            // addition, the URL of the top H5 page must pass H5UrlChecker.isTrusted.
            return (path.startsWith("/sdcard/") || path.startsWith(sdPath) || path.startsWith(cacheDir)) && H5UrlChecker.isTrusted(
                H5ServiceUtils.getH5Service().getTopH5Page()
                    .getUrl(), true)
        } catch (e: Exception) {
            // Any exception is logged as an event and the URL is treated as not local.
            MPLogger.event("H5ResProvider.isLocalPath.error", mapOf("error" to e.message))
            return false
        }
    }


    /**
     * 获取资源
     */
    @JvmStatic
    fun getResource(sourceUrl: String): String? {
        getMappedUrl(sourceUrl)?.let {
            return it
        }
        val uri = Uri.parse(sourceUrl)
        if ("image" == uri.host || "video" == uri.host) {
            return if (isLocalPath(sourceUrl)) uri.path else null
        }

        // Blocks the calling thread until the download callback resumes the continuation with the
        // local path, or with null when there is no result.
        return runBlocking {
            suspendCoroutine { cont ->
                MainScope().launch(Dispatchers.Main.immediate) {
                    DefaultSessionHolder.getSession().newTask(DownloadFile(sourceUrl),
                        object : DownloadCallback() {
                            override fun onComplete(res: DownloadResult?) {
                                cont.resume(res?.getLocalPath())
                            }
                        }, 6).start()
                }
            }
        }
    }

    @JvmStatic
    fun refreshInterceptConfig() {
        // Rereads the remote switch; extension and host interception take effect only after this
        // has been called.
        interceptEnabled =
            ConfigUtil.getConfig("h5_resource_intercept_enable", "false") == "true"
    }

} //end class
