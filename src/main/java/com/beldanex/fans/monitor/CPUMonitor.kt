/*
 * Samples this process's CPU load from top every three seconds on an IO coroutine, and counts each
 * sample into a total and into one of five load bands. start clears the counts and launches the
 * loop. getMetrics cancels the loop and returns the core count and the counts as strings.
 */
package com.beldanex.fans.monitor

import android.app.Activity
import android.os.Process
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.basic.util.PageNameUtil
import com.beldanex.fans.util.ShellUtil
import com.beldanex.fans.util.logDebug
import com.mpaas.mas.adapter.api.MPLogger
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class CPUMonitor : MetricsProvider {
    private val fetchIntervalMillis = 3000L
    private var cpuCores = 0
    private var job: Job? = null
    private val fetchTimesKey = "cpuUsageFetchTimes"
    private val criticalTimesKey = "cpuUsageCriticalTimes"
    private val seriousTimesKey = "cpuUsageSeriousTimes"
    private val warningTimesKey = "cpuUsageWarningTimes"
    private val normalTimesKey = "cpuUsageNormalTimes"
    private val idleTimesKey = "cpuUsageIdleTimes"
    private val cpuUsageCounts = ConcurrentHashMap<String, Int>()
    private val exceptionHandler = ExceptionHandler()

    override fun start(activity: Activity) {
        reset()

        // Each start builds a fresh scope, and the handler attached here receives any exception
        // that ends the loop.
        job = CoroutineScope(Dispatchers.IO + exceptionHandler).launch {
            val myPid = Process.myPid().toString()
            val packageName = AppContextHolder.getContext().packageName
            // the core count is looked up only once
            if (cpuCores == 0) {
                cpuCores = Runtime.getRuntime().availableProcessors()
            }
            while (isActive) {
                val result = ShellUtil.exec("top -p $myPid")
                // The first output line containing the pid or the package name is used. If no line
                // matches, nothing is counted this round, but the loop still waits and tries
                // again.
                val myRow = result?.lines()?.firstOrNull { it.contains(myPid) || it.contains(packageName!!) }

                if (myRow != null) {
                    val split = myRow.trim().split("\\s+".toRegex())
                    // The fourth-from-last field is read as an integer and divided by cores times
                    // 100 to get a share. For example, 240 on 8 cores gives 240/800 = 0.3, which
                    // counts as a warning sample.
                    val percent = PageNameUtil.parseInt(split.getOrNull(split.size - 4), 0).toDouble() / (cpuCores * 100)

                    increaseCountOf(fetchTimesKey)
                    // Bands are checked from highest down, so each sample lands in exactly one: at
                    // least 0.9 is critical, 0.7 serious, 0.3 warning and 0.1 normal, and anything
                    // lower is idle.
                    when {
                        percent >= 0.9 -> increaseCountOf(criticalTimesKey)
                        percent >= 0.7 -> increaseCountOf(seriousTimesKey)
                        percent >= 0.3 -> increaseCountOf(warningTimesKey)
                        percent >= 0.1 -> increaseCountOf(normalTimesKey)
                        else -> increaseCountOf(idleTimesKey)
                    }
                }

                delay(fetchIntervalMillis)
            }
        }
    }

    override fun getMetrics(): Map<String, String> {
        // Reading metrics stops sampling, and the counts stay until the next start.
        job?.cancel()
        job = null
        val map = mutableMapOf<String, String>()
        map["cpuCores"] = cpuCores.toString()
        cpuUsageCounts.forEach {
            map[it.key] = it.value.toString()
        }
        return map
    }

    private fun reset() {
        job?.cancel()
        cpuUsageCounts.clear()
    }

    /**
     * A key missing from the map starts at 1, so a band that was never hit is absent from the
     * returned metrics rather than zero.
     */
    private fun increaseCountOf(key: String) {
        val times = cpuUsageCounts[key]
        if (times != null) {
            cpuUsageCounts[key] = times + 1
        } else {
            cpuUsageCounts[key] = 1
        }
    }

    private class ExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            logDebug("PerformanceMonitor", "error: ${exception.message}")
            MPLogger.event("performanceMonitor", "fensili", mapOf(
                "deactiveType" to "error",
                "type" to "cpu",
                "msg" to exception.message
            ))
        }
    }
}
