/*
 * Puts a memory layer over another ResourceCache: set stores through that cache first and, when it
 * returns a result, may decode the file into memory and records the result in the memory cache.
 */
package com.jaltenia.remas.cache

import com.jaltenia.remas.ResourceOptions
import com.jaltenia.remas.cache.memory.MemoryCache
import com.jaltenia.remas.meta.DownloadResult
import com.jaltenia.remas.meta.Request2
import com.jaltenia.remas.task.file.FileTask
import decode.RemasDecode
import util.Utils

/**
 * 组合磁盘缓存与内存缓存
 */
class MixCache(private val diskCache: ResourceCache, val options: ResourceOptions) : ResourceCache {
    // 添加Memory缓存层
    private val memoryCacheLazy: Lazy<MemoryCache> = lazy { MemoryCache(options.memoryCacheSize) }

    val memoryCache: MemoryCache
        get() = memoryCacheLazy.value

    override suspend fun set(request: Request2, task: FileTask): DownloadResult? {
        val downloaded = diskCache.set(request, task)
        if (downloaded != null) {
            if (request.useMemoryCache && !RemasDecode.isDirectory(downloaded.path)) {
                // memoryCacheSize counts megabytes: with 50, files up to 52,428,800 bytes are
                // decoded; the L keeps the product a Long.
                if (downloaded.size <= options.memoryCacheSize * 1024 * 1024L) {
                    downloaded.data = RemasDecode.decode(downloaded.path)
                } else {
                    Utils.log(0, "Remas", "resource size over memory cache size!!!")
                }
            }
            // Recorded whether or not the data was decoded.
            memoryCache.put(request, downloaded)
        }

        return downloaded
    }

}
