/*
 * Persists the time a cache sync finished, as a string under syncKey.
 */
package com.jaltenia.remas.cache

import com.jaltenia.remas.ResourceManager
import config.FeatureSwitch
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

    private fun saveSyncTimestamp() {
        FeatureSwitch.put("fans_remas_v2", syncKey, "${Utils.currentTimeMillis()}")
    }
}
