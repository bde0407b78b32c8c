/*
 * Persists the time a cache sync finished, as a string under syncKey, and starts a sync only when
 * the last one finished a day or more ago.
 */
package com.jaltenia.remas.cache

import com.jaltenia.remas.ResourceManager
import com.jaltenia.remas.task.SyncTask
import config.FeatureSwitch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import util.Utils

class CacheSynchronizer(resource: ResourceManager) {
    private val syncKey = "CacheSyncTimeStampV2"
    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 ms, which is one day; the trailing L makes the value a
     * Long.
     */
    private val syncIntervalMs = 1000 * 60 * 60 * 24L

    private val syncFinishCallback = {
        saveSyncTimestamp()
    }

    /** Starts a sync pass on the cache when the last one finished a day or more ago. */
    internal fun syncIfDue(cache: Cache, scope: CoroutineScope): Job? {
        val last = FeatureSwitch.get("fans_remas_v2", syncKey)?.toLongOrNull() ?: 0L
        if (Utils.currentTimeMillis() - last < syncIntervalMs) return null
        return SyncTask(cache, syncFinishCallback).execute(scope)
    }

    private fun saveSyncTimestamp() {
        FeatureSwitch.put("fans_remas_v2", syncKey, "${Utils.currentTimeMillis()}")
    }
}
