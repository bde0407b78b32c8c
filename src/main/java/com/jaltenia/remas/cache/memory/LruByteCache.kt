/*
 * LRU of DownloadResults in which each entry weighs the byte length of its data.
 */
package com.jaltenia.remas.cache.memory

import com.jaltenia.remas.meta.DownloadResult

internal class LruByteCache(maxSize: Long) : LruCache<String, DownloadResult>(maxSize) {

    override fun sizeOf(key: String, value: DownloadResult): Long {
        // Results whose data is null count as zero bytes.
        return value.data?.size?.toLong() ?: 0L
    }

    override fun entryRemoved(key: String?, value: DownloadResult?) {
        // Removed entries have their data cleared to null.
        value?.data = null
    }
}
