/*
 * Function object that builds a new DiskCache from ResourceOptions; CacheFactory's lazy invokes it
 * at most once.
 */
package com.jaltenia.remas.cache

import com.jaltenia.remas.ResourceOptions
import com.jaltenia.remas.cache.disk.DiskCache

internal class DiskCacheInitializer(private val options: ResourceOptions): () -> DiskCache{
    override fun invoke(): DiskCache {
        return DiskCache(options)
    }

}
