package com.beldanex.devicescore

import android.os.Looper
import com.beldanex.fans.basic.device.DeviceScore
import com.beldanex.fans.foundation.storage.KvStorage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import scoreconfig.ScoreConfig

/** The launch time reported at start is scored against the config's thresholds and graded. */
@RunWith(RobolectricTestRunner::class)
class DeviceScoreTest {
    private val settings = mapOf(
        "device_score_enable" to "true",
        "device_score_config" to """{"rules":{"launch_tc_ms":{"thresholds":[1000,2000,3000]}},"mid":40,"high":70}""",
        "device_score_scene_strategy" to """{"ar":{"mid":80,"high":90}}""",
    )

    @Test
    fun launchTimeGivesScoreAndLevel() {
        CompressCallback.setFactory {
            object : ScoreConfig() {
                override fun getString(key: String, defaultValue: String?) = settings[key] ?: defaultValue
            }
        }
        // The manager is one per process: an earlier test's start may have graded it already.
        val manager = DeviceScoreManager.instance
        ReflectionHelpers.setField(manager, "scoreEnabled", null)
        ReflectionHelpers.setField(manager, "calcState", 0)
        ReflectionHelpers.setField(manager, "score", -1)
        ReflectionHelpers.setField(manager, "level", DeviceLevel.UNINITIALIZED)
        KvStorage.getInstance("device_score").putString("score", null)
        KvStorage.getInstance("device_score").putString("level", null)
        DeviceScore.launchTime = 1500
        DeviceScore.reportLaunchTime()
        val deadline = System.currentTimeMillis() + 30000
        while (NighthawkLogger.readLevel() == DeviceLevel.UNINITIALIZED && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()

        // 1500 ms passes the 1000 threshold only: 2 of 3 steps of 33.
        val result = DeviceScore.scoreDevice()
        assertEquals(66, result.first)
        assertEquals(DeviceLevel.MID, result.second)
        // The "ar" scene asks more of a device than the device-wide grading.
        assertEquals(DeviceLevel.LOW, DeviceScore.scoreDevice("ar").second)
    }
}
