/*
 * Cache policies ranked by declaration order, from the loosest use of local cache to the
 * strictest.
 */
package com.jaltenia.remas.meta

import kotlinx.serialization.Serializable

/**
 * 缓存策略
 */
@Serializable
enum class CachePolicy {

    //直接请求本地缓存
    LocalCacheIfExist,

    //请求本地缓存并验证
    VerifyLocalCache,

    //忽略本地缓存，服务端获取最新
    IgnoreLocalCache,
    ;


    /**
     * Compares ordinals, so IgnoreLocalCache is at least every policy.
     */
    fun isAtLeast(policy: CachePolicy) = this >= policy

    /**
     * Returns the stricter of the two. For example, VerifyLocalCache.upTo(LocalCacheIfExist)
     * recurses to LocalCacheIfExist.upTo(VerifyLocalCache), which gives VerifyLocalCache.
     */
    fun upTo(policy: CachePolicy): CachePolicy {
        return when {
            this == policy -> this
            this == LocalCacheIfExist -> policy
            this == VerifyLocalCache -> policy.upTo(this)
            else -> this
        }
    }

}
