/*
 * A place that stores downloaded files (set) and answers requests from what it holds (get).
 * Cache is the kind kept by the core itself (disk, memory), which sync and removeExpired act on.
 */
package com.jaltenia.remas.cache

import com.jaltenia.remas.meta.DownloadResult
import com.jaltenia.remas.meta.Request2
import com.jaltenia.remas.task.file.FileTask

interface ResourceCache {
    suspend fun set(request: Request2, task: FileTask): DownloadResult? = null

    suspend fun get(request: Request2, response: FileTask): DownloadResult? = null

    val totalSize: Long get() = 0
}

interface Cache : ResourceCache
