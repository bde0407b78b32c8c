/*
 * Keeps downloaded assets in an in-memory, size-bounded cache keyed by each file's storage key.
 * put turns a DownloadFile and its cache path into an AssetRecord, wraps it in a CacheEntry,
 * optionally loads the file's bytes, and stores it. get rebuilds a DownloadResult from the stored
 * record. Both put and get return null when the record has no non-empty cache path. Every
 * operation goes through one lazily created AssetLruCache, so the size setting is read only once.
 */
package com.beldanex.fans.remas.internal.cache

import assetcache.AssetCache
import assetcache.CacheEntry
import com.beldanex.fans.remas.model.AssetRecord
import com.beldanex.fans.remas.util.FileContentUtils
import com.beldanex.fans.util.ConfigUtil
import download.DownloadFile
import download.DownloadResult

class MemoryCache : AssetCache<String, DownloadFile, DownloadResult> {

    override fun release() {
    }

    // max size is configured in MB, entries are counted in KB
    private val lruCache: AssetLruCache by lazy {
        // The setting is read only on first use of the cache, and a missing or non-numeric value
        // falls back to 50: "50" gives 50 * 1024 = 51200, and "abc" gives the same.
        val maxSizeStr = ConfigUtil.getString(
            "remas_memo_cache_max_size",
            "50"
        )

        AssetLruCache((maxSizeStr?.toIntOrNull() ?: 50) * 1024)
    }

    override fun remove(key: DownloadFile) {
        getLruCache().remove(key.storageKey)
    }

    override fun clear() {
        getLruCache().evictAll()
    }

    /**
     * Only whether an entry exists under the storage key decides the result; needDetectImageSize
     * has no effect on it.
     */
    override fun isCached(key: DownloadFile, needDetectImageSize: Boolean): Boolean {
        return getLruCache().get(key.storageKey) != null
    }

    fun getLruCache(): AssetLruCache {
        return lruCache
    }

    fun clearAll() {
        getLruCache().evictAll()
    }

    /**
     * The argument is matched against storage keys, and the method returns true only if an entry
     * was present.
     */
    override fun removeByMd5(fileIdMd5: String): Boolean {
        return getLruCache().remove(fileIdMd5) != null
    }

    override fun put(key: DownloadFile, cachePath: String): DownloadResult? {
        val currentTimeStamp = System.currentTimeMillis()
        val assetRecord = AssetRecord().apply {
            this.fileId = key.fileId
            this.storageKey = key.storageKey
            this.mimeType = key.mimeType
            this.size = key.size
            this.digest = key.digest
            this.remoteUrl = key.remoteUrl
            this.longUnused = key.longUnused
            this.eTag = key.eTag
            // The scene is kept as text here and parsed back to an Int when results are built,
            // falling back to 0 if it does not parse.
            this.originScene = key.originScene.toString()
            state = 0

            downloadFinishTimeStamp = currentTimeStamp
            recentlyReadTs = currentTimeStamp
            this.cachePath = cachePath
        }

        val cacheEntry = CacheEntry(assetRecord)

        // Loaded bytes also make the entry's weight in AssetLruCache follow the file size.
        if (key.needsFileMd5) {
            val bytes = FileContentUtils.readBytes(cachePath)
            cacheEntry.bytes = bytes
        }
        // An existing entry under the same storage key is replaced.
        getLruCache().put(key.storageKey, cacheEntry)

        val result: DownloadResult? = assetRecord.cachePath?.takeIf { it.isNotEmpty() }?.let {
            DownloadResult(it, assetRecord.fileId).apply {
                size = assetRecord.size
                remoteUrl =  assetRecord.remoteUrl ?: ""
                mimeType = assetRecord.mimeType
                originScene = assetRecord.originScene?.toIntOrNull() ?: 0
                eTag = assetRecord.eTag
                digest = assetRecord.digest
            }
        }

        result?.bytes = cacheEntry.bytes

        return result
    }

    override fun get(key: DownloadFile): DownloadResult? {
        val cacheEntry = getLruCache().get(key.storageKey)
        return cacheEntry?.record?.let {
            it.cachePath?.takeIf { it.isNotEmpty() }?.let { cachePath ->
                DownloadResult(cachePath, it.fileId).apply {
                    size = it.size
                    remoteUrl = it.remoteUrl ?: ""
                    mimeType = it.mimeType
                    originScene = it.originScene?.toIntOrNull() ?: 0
                    eTag = it.eTag
                    digest = it.digest
                }
            }
        }?.apply {
            this.bytes = cacheEntry?.bytes
        }
    }
}
