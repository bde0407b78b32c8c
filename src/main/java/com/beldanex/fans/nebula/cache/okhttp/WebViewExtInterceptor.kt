/*
 * Decides whether a WebView request goes through OkHttpManager, using a rule set read once from
 * config. A request qualifies only when the config is enabled, the path is non-null, the method is
 * GET and the path is listed exactly.
 */
package com.beldanex.fans.nebula.cache.okhttp

import android.webkit.WebResourceResponse
import com.beldanex.fans.util.ConfigUtil

object WebViewExtInterceptor {
    private val interceptorConfig: InterceptorConfig by lazy {
        val config = ConfigUtil.getConfigValue("android_web_intercept_res_array", null)
        InterceptorConfig.fromConfig(config)
    }

    fun getConfig(): InterceptorConfig {
        return interceptorConfig
    }

    fun shouldIntercept(cdnPath: String?, method: String?): Boolean {
        if (!getConfig().isEnabled()) {
            return false
        }
        if (cdnPath == null) {
            return false
        }
        // A null method fails this check.
        if (!"GET".equals(method, true)) {
            return false
        }
        // Exact, case-sensitive string match against the configured list.
        return getConfig().getInterceptUrls().contains(cdnPath)
    }

    fun interceptResource(resUrl: String): WebResourceResponse? {
        return OkHttpManager.getWebResourceResponse(resUrl)
    }
}
