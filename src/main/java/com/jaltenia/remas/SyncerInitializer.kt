/*
 * Function object that creates a fresh CacheSynchronizer for the ResourceManager on every invoke.
 */
package com.jaltenia.remas

import com.jaltenia.remas.cache.CacheSynchronizer

internal class SyncerInitializer(private val resource: ResourceManager) : () -> CacheSynchronizer {
    override fun invoke(): CacheSynchronizer {
        return CacheSynchronizer(resource)
    }
}
