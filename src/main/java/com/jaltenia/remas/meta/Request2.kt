/*
 * One resource to fetch: its URL, the key (by default the URL's MD5) that names its row and its
 * file in the cache, the expected MD5 (hash), the scene it belongs to, how the cache is used
 * (cachePolicy, cacheType 0 disk / 1 disk + memory) and the download speed limit in KB/s (0: none).
 */
package com.jaltenia.remas.meta

import okio.ByteString.Companion.encodeUtf8

class Request2(val url: String) {
    var key: String = url.encodeUtf8().md5().hex()
    var name: String = url.substringAfterLast('/')
    var hash: String? = null
    var mimeType: String = ""
    var scene: String = ""
    var unusedSeconds: Long? = null
    var returnCreateTime = false
    var requireFileData = false
    var cacheType = 0
    var useMemoryCache = false
    var cachePolicy = CachePolicy.LocalCacheIfExist
    var speedLimit = 0L

    val fileName: String get() = key

    fun cacheKey() = key

    fun digest() = hash

    fun updateDigest(md5: String) {
        hash = md5
    }
}
