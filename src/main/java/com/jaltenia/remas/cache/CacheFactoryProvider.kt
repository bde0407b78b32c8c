/*
 * Function object that builds a new CacheFactory from the ResourceOptions whenever it is invoked.
 */
package com.jaltenia.remas.cache

import com.jaltenia.remas.ResourceOptions

internal class CacheFactoryProvider(private val options: ResourceOptions) : () -> CacheFactory {
    override fun invoke(): CacheFactory = CacheFactory(options)
}
