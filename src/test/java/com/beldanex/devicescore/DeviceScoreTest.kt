package com.beldanex.devicescore

import android.content.Intent
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alipay.mobile.base.config.ConfigService
import com.alipay.mobile.framework.LauncherApplicationAgent
import com.beldanex.fans.basic.device.DeviceScore
import com.beldanex.fans.biz.main.HomeTaskManager
import com.beldanex.fans.foundation.storage.KvStorage
import com.beldanex.fans.monitor.Monitor
import com.beldanex.fans.uicontroller.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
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

    /** The manager is one per process: an earlier test's start may have graded it already. */
    private fun ungraded() {
        val manager = DeviceScoreManager.instance
        ReflectionHelpers.setField(manager, "scoreEnabled", null)
        ReflectionHelpers.setField(manager, "calcState", 0)
        ReflectionHelpers.setField(manager, "score", -1)
        ReflectionHelpers.setField(manager, "level", DeviceLevel.UNINITIALIZED)
        KvStorage.getInstance("device_score").putString("score", null)
        KvStorage.getInstance("device_score").putString("level", null)
    }

    /** Waits for the grade's report (its details go out after the level is stored); answers it. */
    private fun awaitGrade(): String {
        val deadline = System.currentTimeMillis() + 30000
        while (System.currentTimeMillis() < deadline) {
            ShadowLog.getLogs().lastOrNull { it.msg.startsWith("event nighthawk_info") && "level=" in it.msg }?.let {
                shadowOf(Looper.getMainLooper()).idle()
                return it.msg
            }
            Thread.sleep(20)
        }
        throw AssertionError("no grade reported")
    }

    @Test
    fun launchTimeGivesScoreAndLevel() {
        ScoreConfigProvider.setFactory {
            object : ScoreConfig() {
                override fun getString(key: String, defaultValue: String?) = settings[key] ?: defaultValue
            }
        }
        ungraded()
        DeviceScore.launchTime = 1500
        DeviceScore.reportLaunchTime()
        awaitGrade()

        // 1500 ms passes the 1000 threshold only: 2 of 3 steps of 33.
        val result = DeviceScore.scoreDevice()
        assertEquals(66, result.first)
        assertEquals(DeviceLevel.MID, result.second)
        // The "ar" scene asks more of a device than the device-wide grading.
        assertEquals(DeviceLevel.LOW, DeviceScore.scoreDevice("ar").second)
    }

    /** The start installs the score's config source; the home tasks grade the launch time Monitor measured. */
    @Test
    fun homeTasksGradeTheMeasuredLaunchTime() {
        val config = settings + ("device_score_config" to """{"rules":{"launch_tc_ms":{"thresholds":[1000,6000]}}}""")
        LauncherApplicationAgent.getInstance().microApplicationContext.registerService(ConfigService::class.java.name,
            object : ConfigService() { override fun getConfig(key: String) = config[key] })
        ungraded()
        ReflectionHelpers.setStaticField(HomeTaskManager::class.java, "finished", false)
        ReflectionHelpers.setStaticField(HomeTaskManager::class.java, "registered", false)
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        // Monitor starts once per process: the launch it measures is put 1.5 s before the home page's finish.
        ReflectionHelpers.setStaticField(Monitor::class.java, "launchTimestamp", System.currentTimeMillis() - 1500)
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(
            Intent("NEBULANOTIFY_page_finished").putExtra("url", "https://00000000.pages.example/www/index.html"))
        shadowOf(Looper.getMainLooper()).idle()
        val report = awaitGrade()

        // A launch of 1.5 s passes the 1000 threshold only: 1 of 2 steps of 50.
        assertEquals(android.util.Pair(50, DeviceLevel.MID), DeviceScore.scoreDevice())
        val launch = ShadowLog.getLogs().last { it.msg.startsWith("event app_launch_finish") }.msg
        val timecost = Regex("timecost=(\\d+)").find(launch)!!.groupValues[1]
        assertTrue(report, report.contains("score=50") && report.contains("launch_tc_ms:$timecost"))
    }
}
