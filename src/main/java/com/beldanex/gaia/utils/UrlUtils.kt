/*
 * URL and manifest conventions of the Nighthawk engine. A page's resources are listed in the
 * manifest.json beside its document (the page URL's directory). A manifest is JSON with a
 * "version" and arrays "resources", "assets", "syncSources" and "asyncSources" of absolute URLs.
 * Files shipped with the app lie under the work directory at host + path.
 */
package com.beldanex.gaia.utils

import com.alibaba.fastjson.JSON
import java.net.URI

object UrlUtils {
    private const val MANIFEST = "manifest.json"

    private fun uri(url: String?): URI? {
        if (url.isNullOrEmpty()) return null
        return runCatching { URI(url) }.getOrNull()?.takeIf { it.scheme != null && it.host != null }
    }

    /** The directory of the URL, scheme to last '/', without query; null when not absolute. */
    @JvmStatic
    fun getBaseUrl(url: String?): String? {
        val u = uri(url) ?: return null
        val path = u.rawPath ?: ""
        val dir = path.substring(0, path.lastIndexOf('/') + 1).ifEmpty { "/" }
        val port = if (u.port >= 0) ":${u.port}" else ""
        return "${u.scheme}://${u.host}$port$dir"
    }

    /** The page's document directory, the key that tells pages of one app apart. */
    @JvmStatic
    fun getMainDocumentUrl(url: String?): String? = getBaseUrl(url)

    @JvmStatic
    fun getManifestUrl(url: String?): String? {
        val base = getBaseUrl(url) ?: return null
        return base + MANIFEST
    }

    /** host + path of the URL, the place of its shipped copy under the work directory. */
    @JvmStatic
    fun toLocalPath(url: String?): String? {
        val u = uri(url) ?: return null
        return u.host + (u.rawPath ?: "")
    }

    @JvmStatic
    fun getLocalFileName(url: String?): String? {
        val path = uri(url)?.rawPath ?: return null
        return path.substringAfterLast('/').ifEmpty { null }
    }

    private fun array(json: String?, key: String): Array<String>? {
        if (json.isNullOrEmpty()) return null
        val obj = runCatching { JSON.parseObject(json) }.getOrNull() ?: return null
        return obj.getJSONArray(key)?.mapNotNull { it as? String }?.toTypedArray()
    }

    @JvmStatic
    fun getResourceUrls(json: String?): Array<String>? = array(json, "resources")

    @JvmStatic
    fun getAssetUrls(json: String?): Array<String>? = array(json, "assets")

    @JvmStatic
    fun getSyncSources(json: String?): Array<String>? = array(json, "syncSources")

    @JvmStatic
    fun getAsyncSources(json: String?): Array<String>? = array(json, "asyncSources")

    @JvmStatic
    fun getVersion(json: String?): String? {
        if (json.isNullOrEmpty()) return null
        return runCatching { JSON.parseObject(json).getString("version") }.getOrNull()
    }

    @JvmStatic
    fun getRemoteVersion(json: String?): String? = getVersion(json)
}
