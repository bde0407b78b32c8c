package com.beldanex.fans.util

import android.app.Activity
import android.net.Uri
import android.text.TextUtils
import com.alipay.mobile.common.transport.utils.MpaasPropertiesUtil
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.basic.util.StringUtils
import com.beldanex.fans.biz.main.BottomTabReloader
import com.beldanex.fans.biz.main.PageLoadFinishedWatcher
import com.beldanex.gaia.nighthawk.NighthawkHelper
import java.net.URI
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 管理 H5 离线包转线上相关功能
 */
object H5OnlineManager {

    /**
     * Read once per process on first access; only the exact config string "true" enables the
     * feature, so any other value or a missing key leaves it off.
     */
    private val enabled by lazy { ConfigUtil.get("h5_online_switch_enable", "false") == "true" }

    /** 判断该 URL 是否应改用线上 H5 页面 */
    @JvmStatic
    fun isOnlineH5Url(url: String): Boolean {
        // Short-circuits on the switch, so no URL is inspected while disabled; any one of the
        // three forms is enough.
        return isEnabled && (url.hasWwwPath() || url.isAppIdMatch() || url.isOnlinePackageUrl())
    }

    fun toBeldanexWebUrl(htmlUrl: String): String {
        val url = "beldanex://web/?url=${Uri.encode(htmlUrl.toRenderUrl())}"
        logDebug("h5online", "getBeldanexWebUrl: $htmlUrl --> $url")
        return url
    }

    val indexUrl get() = "/index.html".toRenderUrl()

    /**
     * Re-evaluated on every access, so each built URL uses the workspace id current at that call:
     * "dev" and "pre" get their own hosts, and every other id gets the default host.
     */
    val renderBaseUrl: String
        get() =
            when (MpaasPropertiesUtil.getWorkspaceId(AppContextHolder.context)) {
                "dev" -> "https://renderdev.example/p/h5-dev/fans"
                "pre" -> "https://renderpre.example/p/h5/fans"
                else -> "https://render.example/p/h5/fans"
            }

    fun String.toRenderUrl(): String {
        // Only strings starting with "/" are treated as page paths. Anything else, such as an
        // already absolute URL, is returned unchanged rather than prefixed.
        if (!startsWith("/")) {
            logDebug("h5online", "url must start with /")
            return this
        }

        return "$renderBaseUrl$this"
    }


    /**
     * Does nothing while disabled. Each call starts a new pair of collectors on
     * Dispatchers.Default, which forward every true emission to Nighthawk. BottomTabReloader.init
     * runs right away on the calling thread, without waiting for either flow.
     */
    fun init() {
        if (!isEnabled) return

        CoroutineScope(Dispatchers.Default).launch {
            launch {
                PageLoadFinishedWatcher.getAllTabLoaded().collect {
                    if (it) {
                        NighthawkHelper.getInstance().onAllTabsLoaded()
                    }
                }
            }
            launch {
                PageLoadFinishedWatcher.getHomeLoaded().collect() {
                    if (it) {
                        NighthawkHelper.getInstance().onHomeLoaded()
                    }
                }
            }
        }

        BottomTabReloader.init()
    }

    val isEnabled get() = enabled

    fun isIndexPage(url: String?): Boolean {
        if (TextUtils.isEmpty(url)) return false
        // URI.create rejects malformed strings with IllegalArgumentException, which is reported
        // here as "not the index page".
        return try {
            isIndexUri(URI.create(url))
        } catch (e: IllegalArgumentException) {
            false
        }
    }

    fun isIndexUri(uri: URI?): Boolean {
        if (uri == null) return false

        // When enabled, the index is the render host's /index.html. When disabled, it is the fixed
        // offline-package host with /www/index.html.
        if (isEnabled) {
            return isSameHostPath(uri.toString(), "/index.html")
        } else {
            return StringUtils.equals(uri.host, "00000000.pages.example") && StringUtils.equals(uri.path, "/www/index.html")
        }
    }

    // 判断是否为该 APP 中的页面
    fun isFansPage(page: String): Boolean {
        // Lowercasing makes the scheme, host and path checks case-insensitive.
        val url: Uri = Uri.parse(page.lowercase(Locale.getDefault()))
        val host = url.host
        if (host == null
            || "https" != url.scheme
        ) {
            return false
        }

        val firstIndex: Int = host.indexOf(".")
        // The host needs a label before the first dot and text after it: "abc.pages.example" gives
        // domain "pages.example", while a bare "pages.example" gives "example" and fails.
        if (firstIndex == -1 || firstIndex == host.length - 1) return false

        val domain = host.substring(firstIndex + 1)
        return "pages.example" == domain && (url.path?.startsWith("/www") ?: false)
    }

    /** 判断 URL 与 path 对应的线上地址是否指向相同的 host + path（不比较 query 和 fragment） */
    fun isSameHostPath(url: String?, path: String): Boolean {
        if (url.isNullOrEmpty()) return false

        return try {
            val u1 = Uri.parse(url)
            val u2 = Uri.parse(path.toRenderUrl())
            // Only host and path are concatenated, so differing query strings or fragments still
            // compare as equal.
            val len1 = u1.host + u1.path
            val len2 = u2.host + u2.path

            StringUtils.equals(len1, len2)
        } catch (e: Throwable) {
            false
        }
    }

    fun String.hasWwwPath(): Boolean {
        return startsWith("/www/")
    }

    fun String.isAppIdMatch(): Boolean {
        // The cheap prefix check runs before parsing. Both "appid" and "appId" are accepted, with
        // the lowercase name tried first.
        if (!startsWith("beldanex")) {
            return false
        }
        return try {
            val uri = Uri.parse(this)
            var appId = uri.getQueryParameter("appid")
            if (appId.isNullOrEmpty()) {
                appId = uri.getQueryParameter("appId")
            }
            appId == "00000000"
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * 判断一个URL是否是离线包地址
     *
     * 离线包地址特征：
     * 1. https 协议，域名为 xxx.pages.example
     * 2. 路径以 /www 开头
     * 3. 包含 00000000
     */
    fun String?.isOnlinePackageUrl(): Boolean {
        this ?: return false

        val url: Uri = Uri.parse(this.lowercase(Locale.getDefault()))

        val host = url.host
        if (host == null
            || "https" != url.scheme
        ) {
            return false
        }

        val firstIndex: Int = host.indexOf(".")
        if (firstIndex == -1 || firstIndex == host.length - 1) return false
        val domain = host.substring(firstIndex + 1)
        val path = url.path

        // The id check runs on the original string, not the lowercased copy.
        return "pages.example" == domain && path != null && path!!.startsWith("/www") && this.contains("00000000")
    }

    /**
     * 离线包 转 线上
     *
     * 处理以下三种格式：
     * - 以 /www/ 开头的路径：取 /www 之后的路径和参数拼到线上地址
     * - beldanex 协议且 appid 匹配：转换其中的 url 参数
     * - 离线包地址：取 /www 之后的路径和参数拼到线上地址
     *
     * 未开启或转换失败时返回原地址
     */
    fun String.offlineToOnline(): String {
        return if (isEnabled)
            try {
                // Order matters: a "/www/" path is tried before the scheme and package checks, and
                // unmatched input throws so that the catch returns it unchanged.
                val newUrl = when {
                    this.hasWwwPath() -> this.toRenderPageUrl()
                    this.isAppIdMatch() -> this.rewriteUrlParams()
                    this.isOnlinePackageUrl() -> convertPackageUrl(this)
                    else -> throw Exception("未知类型: $this")
                }
                // A conversion that yields nothing new counts as a failure, which routes it to the
                // fallback of returning the original string.
                if (newUrl.isEmpty() || newUrl == this) {
                    throw Exception("转换失败: $this -> $this")
                }
                logDebug("h5online", "offline2online: $this -> $newUrl")
                newUrl
            } catch (t: Throwable) {
                logDebug("h5online", "offline2online Error: ${t.message}")
                this
            }
        else {
            this
        }
    }



    /**
     * Activity creation is forwarded as a resume, and destruction as a pause, to the tab reloader,
     * and only while the feature is enabled.
     */
    fun onActivityCreate(activity: Activity) {
        if (!isEnabled) return

        BottomTabReloader.onActivityResumed(activity)
    }

    fun onActivityDestroy(activity: Activity) {
        if (!isEnabled) return

        BottomTabReloader.onActivityPaused(activity)
    }

    fun String.toRenderPageUrl(): String {
        // For example, "/www/a.html?x=1" becomes renderBaseUrl + "/a.html?x=1". Without a query
        // the result still ends in "?". If "/www" is absent, the whole string is kept as the path.
        val parts = this.substringAfter("/www")
            .split("?", limit = 2)
        val wwwPath = parts[0]
        val queryString = if (parts.size > 1) parts[1] else ""

        val newUrl = "$renderBaseUrl$wwwPath?$queryString"

        return newUrl
    }

    fun String.rewriteUrlParams(): String {
        val uri = Uri.parse(this)
        // getQueryParameter returns the first value for a name, so a repeated parameter is rebuilt
        // with only that value.
        val originalParams = uri.queryParameterNames.associateWith { uri.getQueryParameter(it) }

        val modifiedParams =
            originalParams.mapValues { (key, value) ->
                when (key) {
                    "url" -> value?.toRenderPageUrl() // 转换 url 参数值
                    else -> value
                }
            }

        // appendQueryParameter encodes each value again, so the rewritten url stays a single
        // parameter.
        return Uri.Builder()
            .scheme(uri.scheme)
            .authority(uri.authority)
            .path(uri.path)
            .apply {
                modifiedParams.forEach { (key, value) ->
                    appendQueryParameter(key, value)
                }
            }.build()
            .toString()
    }

    fun convertPackageUrl(offlineUrl: String): String {
        if (!offlineUrl.contains("00000000") || !offlineUrl.contains("/www/")) {
            throw Exception("非主离线包地址，不处理: $offlineUrl")
        }

        // 保留 /www 之后的 "/"
        val pagePath = offlineUrl.substring(offlineUrl.indexOf("/www/") + 4)
        if (pagePath.isEmpty()) {
            throw Exception("empty url")
        }

        return pagePath.toRenderPageUrl()
    }
}
