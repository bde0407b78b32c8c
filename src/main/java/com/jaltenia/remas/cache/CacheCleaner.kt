/*
 * Keeps the time of the last cache clean: invoking cleanFinishCallback stamps the current time in
 * memory and persists it as a string in the "fans_remas_v2" switch store.
 */
package com.jaltenia.remas.cache

import com.jaltenia.remas.ResourceManager
import config.FeatureSwitch
import util.Utils

class CacheCleaner(resource: ResourceManager) {
    private var lastCleanTime = 0L

    val cleanFinishCallback = fun() {
        recordCleanTime()
    }

    private fun recordCleanTime() {
        lastCleanTime = Utils.currentTimeMillis()
        FeatureSwitch.put("fans_remas_v2", SP_LAST_CLEAN_TIME, "$lastCleanTime")

    }

    companion object CacheCleanerCompanion{
        private const val SP_LAST_CLEAN_TIME = "remas_cache_last_clean_ts_v2"
    }
}
