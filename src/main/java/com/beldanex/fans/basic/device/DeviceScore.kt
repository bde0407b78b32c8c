/*
 * Sends device performance data to DeviceScoreManager and reads back a score with its DeviceLevel.
 * launchTime must be set before reportLaunchTime, which records it and then asks the manager to
 * try a calculation.
 */
package com.beldanex.fans.basic.device

import com.beldanex.devicescore.ScoreConfigProvider
import com.beldanex.devicescore.DeviceLevel
import com.beldanex.devicescore.DeviceScoreManager
import com.beldanex.fans.basic.util.StorageUtils
import scoreconfig.ScoreConfig
import kotlin.jvm.JvmStatic

object DeviceScore {

    @JvmStatic
    fun initialize() {
        ScoreConfigProvider.setFactory { ScoreConfig() }
    }

    @JvmStatic
    var launchTime: Long = 0

    fun reportLaunchTime() {
        val manager = DeviceScoreManager.instance
        manager.setPerformance("launch_tc_ms", launchTime)
        manager.tryCalculate()
    }

    @JvmStatic
    fun scoreDevice(compressLevel: String? = null, deviceLevel: String? = null):
            android.util.Pair<Int, DeviceLevel> {
        // When storage is not available, no evaluation runs and the result is fixed at score 0 and
        // LOW.
        if (StorageUtils.isAvailable().not()) { return android.util.Pair(0, DeviceLevel.LOW) }

        // Rebuilds the manager's result as an android.util.Pair.
        return DeviceScoreManager.instance.evaluate(compressLevel, deviceLevel).let {
            android.util.Pair(it.first, it.second)
        }
    }
}
