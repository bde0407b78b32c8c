/*
 * Reports the v2 cache's clean and sync passes as tracking events.
 */
package storage

import com.beldanex.fans.util.trackEventVarargs
import com.jaltenia.remas.cache.disk.db.SceneStatistic
import com.jaltenia.remas.cache.disk.db.CacheGroup

object CacheStatistics {
    internal fun reportExpired(
        totalCount: Int, totalSize: Long, usableSpace: Long, totalSpace: Long,
        statisticsGroup: List<SceneStatistic>?, cost: Long, evictSuccess: Boolean, evictCount: Long,
        evictAfterSize: Long, garbageSize: Long, evictMap: Map<String, CacheGroup>,
    ) {
        trackEventVarargs("remas_cache_expired", mapOf(
            "totalCount" to totalCount, "totalSize" to totalSize, "usableSpace" to usableSpace,
            "totalSpace" to totalSpace, "cost" to cost, "evictSuccess" to evictSuccess,
            "evictCount" to evictCount, "evictAfterSize" to evictAfterSize, "garbageSize" to garbageSize,
            "scenes" to statisticsGroup?.joinToString(";") { "${it.scene}:${it.sum}:${it.count}" },
            "evicted" to evictMap.entries.joinToString(";") { "${it.key}:${it.value.size}:${it.value.count}" },
        ))
    }

    fun reportSync(count: Int, rows: Long, cost: Long) {
        trackEventVarargs("remas_cache_sync", mapOf("count" to count, "rows" to rows, "cost" to cost))
    }
}
