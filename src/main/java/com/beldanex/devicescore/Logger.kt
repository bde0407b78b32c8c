/*
 * Debug log of the device score and the read of its scoring config (JSON of DeviceScoreConfig).
 */
package com.beldanex.devicescore

import android.util.Log
import config.RemoteConfig

object Logger {
    fun readConfig(): String? = RemoteConfig.getString("device_score_config", null)

    fun log(msg: String) {
        Log.d("DeviceScore", msg)
    }
}
