/*
 * Builds a disk cache and a mix cache layered on it, each once through lazy, and registers both in
 * cacheMap under keys 0 and 1.
 */
package com.jaltenia.remas.cache

import com.jaltenia.remas.ResourceOptions
import com.jaltenia.remas.cache.disk.DiskCache

internal class CacheFactory(options: ResourceOptions) {
    private val diskCacheLazy: Lazy<DiskCache> = lazy(DiskCacheInitializer(options))
    private val mixCacheLazy: Lazy<MixCache> = lazy(MixCacheInitializer(this, options))

    private val cacheMap: MutableMap<Int, ResourceCache>

    fun getDiskCache():DiskCache = diskCacheLazy.value

    fun getMixCache():MixCache = mixCacheLazy.value

    fun getCache(cacheType: Int): ResourceCache? = cacheMap[cacheType]

    /**
     * Runs after both lazy fields are set; it creates the disk cache, then the mix cache, which
     * reuses that same disk instance.
     */
    init {
        cacheMap = mutableMapOf(
                0 to diskCacheLazy.value,
                1 to mixCacheLazy.value)
    }






}
/**
 * 管理本地添加和获取资源
 */
private class MixCacheInitializer(
        private val factory: CacheFactory,
        private val options: ResourceOptions) : () -> MixCache{
    override fun invoke(): MixCache {
        return MixCache(factory.getDiskCache(), options)
    }

}
