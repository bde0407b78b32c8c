/*
 * In-memory cache that stores DownloadResults under the request's cache key, in an LRU bounded by
 * total data bytes.
 */
package com.jaltenia.remas.cache.memory

import com.jaltenia.remas.cache.Cache
import com.jaltenia.remas.meta.DownloadResult
import com.jaltenia.remas.meta.Request2
import com.jaltenia.remas.task.file.FileTask

class MemoryCache(memorySize: Long) : Cache {

    // memorySize is given in megabytes
    private val lruCache: LruByteCache by lazy {
        // Converts megabytes to bytes, for example 64 becomes 67108864, which matches the
        // byte-based sizeOf. Being lazy, the cache is built on first use.
        LruByteCache(memorySize * 1024 * 1024L)
    }

    override suspend fun get(request: Request2, response: FileTask): DownloadResult? {
        return null
    }

    fun put(request: Request2, response: DownloadResult) {
        lruCache.put(request.cacheKey(), response)
    }
}
