/*
 * The Nighthawk engine's resource manager: fetches manifests and resources through the host's
 * download services (ManifestCacheProvider), serves a resource from its shipped copy when one
 * was registered, and tells whether a manifest brought new resources (its version changed).
 */
package com.beldanex.gaia.nighthawk.manager

import com.beldanex.gaia.utils.UrlUtils
import providers.AssetProvider
import providers.ManifestCacheProvider
import providers.NetworkProvider
import providers.ResultCallback
import java.util.concurrent.ConcurrentHashMap

class ManagerCallbacks {
    interface ManagerCallback {
        fun onResult(success: Boolean, errorMessage: String, result: Any?)
    }

    /** Resource URL → path of its copy shipped with the app. */
    private val shippedCopies = ConcurrentHashMap<String, String>()

    private fun adapt(callback: ManagerCallback?) = object : ResultCallback {
        override fun onResult(success: Boolean, message: String, data: Any?) {
            callback?.onResult(success, message, data)
        }
    }

    fun fetchAsync(url: String, isVerify: Boolean, ttl: Long?, callback: ManagerCallback?) {
        val download = ManifestCacheProvider.manifestDownloader()
        if (download == null) {
            callback?.onResult(false, "no manifest downloader", null)
            return
        }
        download(url, ttl ?: 0L, null, adapt(callback))
    }

    fun fetchContent(url: String, isVerify: Boolean, ttl: Long): String? {
        return runCatching { ManifestCacheProvider.stringDownloader()?.invoke(url, isVerify, ttl) }.getOrNull()
    }

    fun getCachedContent(url: String): String? = ManifestCacheProvider.getManifestCacheReader()?.invoke(url)

    fun cacheResource(url: String, destinationUrl: String, eTag: String?, ttl: Long?) {
        shippedCopies[url] = destinationUrl
    }

    /**
     * The resource's bytes: its shipped copy, else the cached or downloaded file (not offline).
     */
    fun loadResource(url: String, isVerify: Boolean, ttl: Long): Any? {
        shippedCopies[url]?.let { path ->
            val bytes = AssetProvider.fileReader()?.invoke(path)
            if (bytes != null) return bytes
        }
        if (!NetworkProvider.isAvailable()) {
            return ManifestCacheProvider.getManifestCacheReader()?.invoke(url)?.toByteArray()
        }
        return ManifestCacheProvider.bytesDownloader()?.invoke(url, isVerify, ttl)
    }

    fun updateResources(urls: Array<String>, isVerify: Boolean, ttl: Long?, callback: ManagerCallback?) {
        val update = ManifestCacheProvider.getUpdateResourcesCallback()
        if (update == null) {
            callback?.onResult(false, "no resource downloader", null)
            return
        }
        update(urls, isVerify, ttl ?: 30 * 24 * 60 * 60L, adapt(callback))
    }

    /**
     * Fetches the manifest again; the callback gets true when its version is unchanged (nothing
     * new) and false when it brought new resources.
     */
    fun checkManifestUpdate(manifestUrl: String, frequency: Long?, version: String?, callback: ManagerCallback?) {
        val before = version ?: UrlUtils.getVersion(getCachedContent(manifestUrl))
        fetchAsync(manifestUrl, true, frequency, object : ManagerCallback {
            override fun onResult(success: Boolean, errorMessage: String, result: Any?) {
                if (!success) {
                    callback?.onResult(false, errorMessage, null)
                    return
                }
                val after = UrlUtils.getVersion(result as? String)
                callback?.onResult(true, "", before != null && before == after)
            }
        })
    }

    fun checkUpdate(manifestUrl: String, frequency: Long?, version: String?, callback: ManagerCallback?) {
        checkManifestUpdate(manifestUrl, frequency, version, callback)
    }
}
