/*
 * Coordinates glTF asset caching: prefetching, cache-hit tracking, cache-path lookup and full
 * downloads. Each entry point builds a DependenceMainAsset from the resource URL and either a
 * scene or the URL's MD5 key. It then hands off to that asset for prefetching, priority updates,
 * usage marking or downloading. downloadGltf fetches the main file on the IO dispatcher only when
 * it is absent, then fetches its dependencies and reports to the callback on the Main dispatcher.
 */
package com.beldanex.fans.remas.gltf

import com.alipay.mobile.common.utils.MD5Util
import com.beldanex.fans.remas.internal.AssetDataManager
import com.beldanex.fans.remas.preload.PreDownloadManager
import com.beldanex.fans.remas.util.FileUtils
import com.beldanex.fans.util.logDebug
import com.beldanex.fans.util.trackEventVarargs
import download.DownloadResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object DependenceKit {
    @JvmField
    val helper = GltfFileCache()

    fun getHelper(): GltfFileCache {
        return helper
    }

    suspend fun prefetchGltf(
        resourceUrl: String?,
        scene: String?,
    ) {
        // A null or empty URL or scene skips the prefetch silently.
        if (resourceUrl.isNullOrEmpty() || scene.isNullOrEmpty()) {
            return
        }
        val mainAsset = DependenceMainAsset(resourceUrl, scene)
        mainAsset.prefetch()
    }

    suspend fun recordCacheHit(resourceUrl: String, scene: String) {
        PreDownloadManager.instance.reportGltfHitRate(resourceUrl)
        val asset = AssetDataManager.getAssetStorage().findAsset(scene)
        val eventParams = mutableMapOf<String, String>()
        // The event reports cache "1" with the stored origin scene (empty if null) when the scene
        // has an asset record, otherwise cache "0".
        if (asset != null) {
            eventParams["cache"] = "1"
            eventParams["scene"] = asset.originScene ?: ""
        } else {
            eventParams["cache"] = "0"
        }
        trackEventVarargs("remas_gltf_cache_hit", eventParams)
        val mainAsset = DependenceMainAsset(resourceUrl, scene)
        // The priority is raised to 8 on every recorded hit, whether or not a cached asset was
        // found.
        mainAsset.updatePriority(8)
    }

    fun getCachePath(resourceUrl: String): String? {
        PreDownloadManager.instance.reportGltfHitRate(resourceUrl)
        val depDao = AssetDataManager.getDependenceDao()
        val assetRecord = depDao.querySingleRecord(resourceUrl)
        // Only records of type "gltf" are marked used, but the cache path is returned for any
        // record, or null when there is none.
        if (assetRecord?.type == "gltf") {
            // The key is the MD5 of the URL, the same key downloadGltf builds.
            val mainAsset = DependenceMainAsset(resourceUrl, MD5Util.getMD5String(resourceUrl))
            mainAsset.markUsed()
        }
        return assetRecord?.cachePath
    }

    suspend fun downloadGltf(
        resourceUrl: String,
        depth: Int = 0,
        scene: String = "",
        function: ((result: DownloadResult?) -> Unit)? = null
    ) {
        val key = MD5Util.getMD5String(resourceUrl)
        val mainAsset = DependenceMainAsset(resourceUrl, key)
        mainAsset.setScene(scene)
        var res: DownloadResult? = null
        // The main file is only downloaded when it is not present yet
        if (!FileUtils.exists(mainAsset.getMainFilePath())) {
            res = withContext(Dispatchers.IO) {
                mainAsset.downloadSelf(4)
            }
            // A failed main download ends the call: the callback gets null on Main and no
            // dependencies are fetched.
            if (res == null) {
                withContext(Dispatchers.Main) {
                    function?.invoke(null)
                }
                return
            }
        } else {
            // The model is already on disk: its dependencies are listed from it the same way.
            mainAsset.cachePath = mainAsset.getMainFilePath()
        }
        mainAsset.onSelfDownloaded()
        val success = mainAsset.downloadDependentAssets(depth) { result ->
            logDebug("gltfKit", "downloadDependentAssets $scene , success: $result")
        }
        withContext(Dispatchers.Main) {
            if (success) {
                // When the main file already existed, res is still null, so a result is built from
                // the stored main file path, source URL and extra.
                function?.invoke(res ?: DownloadResult(mainAsset.getMainFilePath()!!, mainAsset.getSourceUrl()).apply { setExtra(mainAsset.getExtra()) })
            } else {
                function?.invoke(null)
            }
        }
    }

}
