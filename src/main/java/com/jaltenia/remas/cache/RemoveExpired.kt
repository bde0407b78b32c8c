/*
 * Suspending extension on Cache, callable only from a coroutine or another suspend function: runs
 * the disk cache's clean pass; other caches have none.
 */
package com.jaltenia.remas.cache

import com.jaltenia.remas.cache.disk.DiskCache

internal suspend fun Cache.removeExpired() {
    (this as? DiskCache)?.removeExpired()
}
