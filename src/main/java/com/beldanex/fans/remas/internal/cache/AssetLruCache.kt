/*
 * Weighs cache entries by their byte payload in KB and drops an entry's bytes once it leaves the
 * cache.
 */
package com.beldanex.fans.remas.internal.cache

import assetcache.CacheEntry
import y.e_2

class AssetLruCache(maxSize: Int) : e_2<String, CacheEntry>(maxSize) {

    // entry size in KB; entries without bytes count as 1 KB
    public override fun sizeOf(key: String, value: CacheEntry): Int {
        // For example, 3,000 bytes gives 2, and no bytes gives 1.
        return ((value.bytes?.size ?: 1024) / 1024).coerceAtLeast(1)
    }

    public override fun entryRemoved(
        evicted: Boolean,
        key: String,
        oldValue: CacheEntry,
        newValue: CacheEntry?
    ) {
        oldValue.bytes = null
    }
}
