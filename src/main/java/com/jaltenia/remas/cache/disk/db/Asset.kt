/*
 * One cached file as a row of the asset table: the key (column fileIdMd5) is the file name in the
 * cache directory, state 0 while it is written, 1 when stored, 2 while removed, 403 when found on
 * disk without a row. extra holds the eTag and longUnused entries that AssetExtra writes.
 */
package com.jaltenia.remas.cache.disk.db

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Asset(
    val name: String? = null,
    @SerialName("fileIdMd5") val key: String,
    val url: String? = null,
    val hash: String? = null,
    val size: Long? = null,
    val mime: String? = null,
    val path: String? = null,
    @SerialName("lastAccessTime") val accessTime: Long? = null,
    val createTime: Long? = null,
    val scene: String? = null,
    val state: Int = 0,
    val extra: String? = null,
    val expireTime: Long? = null,
)

/** One row of the per-scene statistics: summed size and row count. */
@Serializable
data class SceneStatistic(val scene: String? = null, val sum: Long = 0, val count: Long = 0)

/** Bytes and files evicted from one cache subdirectory in a clean pass. */
class CacheGroup(var size: Long, var count: Int)
