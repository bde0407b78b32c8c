/*
 * Suspending extension on Cache, callable only from a coroutine or another suspend function: runs
 * the disk cache's sync pass (rows for files found without one); other caches have none.
 */
package com.jaltenia.remas.cache

import com.jaltenia.remas.cache.disk.DiskCache

internal suspend fun Cache.sync() {
    (this as? DiskCache)?.sync()
}
