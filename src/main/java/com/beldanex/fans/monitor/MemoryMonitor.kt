/*
 * Samples the memory use of this app's running processes every three seconds on a background
 * coroutine and turns the samples into a string map of metrics. start resets all state
 * and launches the sampling loop. getMetrics stops the loop, takes one last sample and reports the
 * results. Each sample from queryMemory bumps a fetch counter and one of four usage-band counters,
 * and peakMemory tracks the highest summed PSS seen.
 */
package com.beldanex.fans.monitor

import a.a.aspect.DexAOPEntry
import android.app.Activity
import android.app.ActivityManager
import android.content.Context.ACTIVITY_SERVICE
import android.os.Debug
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.util.logDebug
import com.mpaas.mas.adapter.api.MPLogger
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

/**
 * Errors that escape the sampling coroutine end up here, where they are logged and sent as a
 * memory error event.
 */
private class MemoryExceptionHandler(key: CoroutineContext.Key<*>) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        logDebug("PerformanceMonitor", "error: ${exception.message}")
        MPLogger.event(
            "performanceMonitor", "fensili", mapOf(
                "deactiveType" to "error",
                "type" to "memory",
                "msg" to exception.message
            )
        )
    }

}

class MemoryMonitor: MetricsProvider {

    private val totalMemoryKey = "memoryTotal"
    private val fetchTimesKey = "memoryFetchTimes"
    private val startKey = "memoryStart"
    private val maxKey = "memoryMax"
    private val endKey = "memoryEnd"
    private val criticalTimesKey = "memoryCriticalTimes"
    private val heavyTimesKey = "memoryHeavyTimes"
    private val moderateTimesKey = "memoryModerateTimes"
    private val lowTimesKey = "memoryLowTimes"

    private val intervalMillis = 3000L
    /**
     * Holds both running counts and single recorded values, and getMetrics copies every entry into
     * the map it returns.
     */
    private val counters = ConcurrentHashMap<String, Long>()
    private val exceptionHandler = MemoryExceptionHandler(CoroutineExceptionHandler)

    private var collectJob: Job? = null
    /**
     * Highest summed PSS in MB since the last reset, reported under maxKey.
     */
    private var peakMemory: Long = 0L
    override fun start(activity: Activity){
        // Clearing the counters first lets the first sample below record the start value.
        reset()
        collectJob = CoroutineScope(Dispatchers.Default + exceptionHandler)
            .launch {
                while (isActive) {
                    queryMemory()?.let { (max, availForApp) ->
                        incrementCounter(fetchTimesKey)
                        //当前进程占用内存 (MB)
                        val currentHeapAvailable = availForApp
                        //记录最大堆内存
                        recordValue(totalMemoryKey, max)
                        if (!counters.containsKey(startKey)) {
                            recordValue(startKey, currentHeapAvailable)
                        }
                        //记录最大占用内存
                        if(peakMemory < currentHeapAvailable){
                            peakMemory = currentHeapAvailable
                        }
                        //更新使用频率
                        val usage = currentHeapAvailable.toDouble() / max
                        // Bands are checked highest first. For example, 300 MB against a 512 MB
                        // ceiling gives about 0.59, which counts as heavy.
                        when {
                            usage >= 0.9 -> incrementCounter(criticalTimesKey)
                            usage >= 0.5 -> incrementCounter(heavyTimesKey)
                            usage >= 0.1 -> incrementCounter(moderateTimesKey)
                            else -> incrementCounter(lowTimesKey)
                        }
                    }
                    // A null sample is skipped, but the loop still waits the full interval.
                    delay(intervalMillis)
                }
            }
    }

    override fun getMetrics(): Map<String, String> {
        collectJob?.cancel()
        collectJob = null

        // 返回最终采集结果
        queryMemory()?.let { (_, currentHeapAvailable) ->
            recordValue(endKey, currentHeapAvailable)
            if(peakMemory < currentHeapAvailable){
                peakMemory = currentHeapAvailable
            }
        }

        val metrics = mutableMapOf<String, String>()
        // counters never holds maxKey, so the loop below cannot overwrite this entry.
        metrics[maxKey] = peakMemory.toString()
        for(counterEntry in counters){
            metrics[counterEntry.key] = counterEntry.value.toString()
        }

        return metrics
    }

    //返回堆内存max 和 当前占用
    private fun queryMemory(): Pair<Long, Long>? = try {
        // Any exception thrown while reading memory makes the function return null.
        val am = AppContextHolder.getContext().getSystemService(ACTIVITY_SERVICE) as? ActivityManager

        val pids = ArrayList<Int>()
        am?.let { DexAOPEntry.android_app_ActivityManager_getRunningAppProcesses_proxy(it) }?.forEach {
            pids.add(it.pid)
        }

        val maxHeap = am?.largeMemoryClass ?: 0
        val processMemoryInfo: Array<Debug.MemoryInfo>? = am?.getProcessMemoryInfo(pids.toIntArray())

        //单位 MB
        var currentHeapSize = 0L
        var maxHeapToDisplayKB = 0L

        // PSS is converted from KB to MB per process before summing, so fractions are dropped each
        // time: 1536 KB plus 1536 KB gives 2, not 3.
        processMemoryInfo?.forEach {
            //total PSS in KB
            currentHeapSize += it.totalPss / 1024
            // The ceiling is added once per returned entry, so two processes with a 512 MB class
            // give 1024.
            maxHeapToDisplayKB += maxHeap
        }

        Pair(maxHeapToDisplayKB, currentHeapSize)
    } catch (e: Throwable){
        null
    }

    /**
     * A key seen for the first time starts at 1.
     */
    private fun incrementCounter(key: String) {
        counters[key]?.let { oldValue ->
            counters[key] = oldValue + 1
        } ?: let {
            counters[key] = 1L
        }
    }

    fun reset() {
        collectJob?.cancel()
        peakMemory = 0L
        counters.clear()
    }

    private fun recordValue(key: String, value: Long){
        counters[key] = value
    }
}
