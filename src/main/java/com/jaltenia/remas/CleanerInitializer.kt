/*
 * Function object that builds a fresh CacheCleaner for the ResourceManager on each call.
 */
package com.jaltenia.remas

import com.jaltenia.remas.cache.CacheCleaner

internal class CleanerInitializer(private val resource: ResourceManager) : (() -> CacheCleaner) {
    override fun invoke(): CacheCleaner = CacheCleaner(resource)
}
