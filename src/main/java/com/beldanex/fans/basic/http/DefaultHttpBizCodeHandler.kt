/*
 * Values the mobile gateway (MTop) set for the app as cookies, such as the login's sessionId:
 * read from the app's cookie store for the gateway address that the settings name.
 */
package com.beldanex.fans.basic.http

import android.webkit.CookieManager
import com.alipay.mobile.common.transport.utils.ReadSettingServerUrl
import com.beldanex.fans.basic.util.AppContextHolder

object DefaultHttpBizCodeHandler {

    /** The gateway cookie of that name, or null when the gateway set none. */
    @JvmStatic
    fun getValueFromMTop(key: String): String? {
        val context = AppContextHolder.getContextOrNull() ?: return null
        val gateway = ReadSettingServerUrl.getInstance().getGWFURL(context) ?: return null
        val cookies = CookieManager.getInstance().getCookie(gateway) ?: return null
        return cookies.split(";")
            .map { it.trim() }
            .firstOrNull { it.startsWith("$key=") }
            ?.substring(key.length + 1)
            ?.takeIf { it.isNotEmpty() }
    }
}
