/*
 * Reads the config switch on every call. A null value or "true" in any letter case turns avatar
 * downloads on.
 */
package com.beldanex.fans.biz.tab3

import com.beldanex.fans.util.ConfigUtil

// Avatar download is on unless the config value is set to something other than "true".
internal object DownloadAvatarEnabled : () -> Boolean {
    override fun invoke(): Boolean {
        val v = ConfigUtil.getConfig("unity_download_avatar", "true")
        return v == null || "true".equals(v, true)
    }
}
