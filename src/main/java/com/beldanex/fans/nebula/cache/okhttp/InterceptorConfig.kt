/*
 * The WebView resources that WebViewExtInterceptor serves through OkHttpManager, read from the
 * config android_web_intercept_res_array: a JSON array of CDN paths. A missing, empty or unreadable
 * value turns the interception off.
 */
package com.beldanex.fans.nebula.cache.okhttp

import com.alibaba.fastjson.JSON

class InterceptorConfig private constructor(private val interceptUrls: Set<String>) {

    fun isEnabled(): Boolean = interceptUrls.isNotEmpty()

    fun getInterceptUrls(): Set<String> = interceptUrls

    companion object {
        @JvmStatic
        fun fromConfig(config: String?): InterceptorConfig {
            val urls = try {
                if (config.isNullOrBlank()) emptyList() else JSON.parseArray(config, String::class.java)
            } catch (e: Exception) {
                emptyList<String>()
            }
            return InterceptorConfig(urls.filterNotNull().toSet())
        }
    }
}
