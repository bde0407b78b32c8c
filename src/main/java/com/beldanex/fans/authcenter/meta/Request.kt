/*
 * Turns a URI's query parameters into a login request and checks that its tenant id and redirect
 * URL are set. Missing values become empty strings or zero, and the Context is transient, so
 * serialization skips it.
 */
package com.beldanex.fans.authcenter.meta

import android.content.Context
import android.net.Uri
import java.io.Serializable

/**
 * @description 一键登录的请求数据
 */
data class Request(
    /**商家ID*/
    val tenantId: String,
    /**原始页*/
    val redirectUrl: String,
    /**发起请求的时间戳*/
    val time: Long,
    val browser: String?,
    /**请求来源的Context*/
    @Transient
    val context: Context?,
    /**扩展参数*/
    val extParams: String? = ""
) : Serializable {

    companion object {
        /**
         * 从uri中解析生成请求对象，解析失败时返回null
         */
        fun fromUri(context: Context, uri: Uri?): Request? = kotlin.runCatching {
            val tenantId = uri?.getQueryParameter("tenantId") ?: ""
            val time = uri?.getQueryParameter("time")?.toLongOrNull() ?: 0
            val redirectUrl = uri?.getQueryParameter("redirectUrl") ?: ""
            val browser = uri?.getQueryParameter("browser")
            val extParams = uri?.getQueryParameter("extParams") ?: ""
            // Time arrives in seconds and is stored in milliseconds, so time=5 gives 5000; a
            // missing or non-numeric time gives 0.
            Request(tenantId, redirectUrl, time * 1000, browser, context,extParams)
        }.getOrNull()
    }

    /**
     * 是否有效：原始落地页、商家id不为空
     */
    fun isValid(): Boolean {
        return tenantId.isNotEmpty() && redirectUrl.isNotEmpty()
    }

}
