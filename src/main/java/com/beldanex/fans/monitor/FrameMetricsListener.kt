/*
 * Passes the running sum of frame total durations from the window's frame-metrics callbacks to
 * LagMonitor.onFrame, so consecutive values differ by each frame's duration.
 * LagMonitor registers it only on API 24 and above.
 */
package com.beldanex.fans.monitor

import android.os.Build
import android.view.FrameMetrics
import android.view.Window
import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.N)
class FrameMetricsListener(private val monitor: LagMonitor) : Window.OnFrameMetricsAvailableListener {
    private var totalNanos = 0L
    override fun onFrameMetricsAvailable(window: Window?, frameMetrics: FrameMetrics?, dropCountSinceLastInvocation: Int) {
        // 获取总耗时，单位 纳秒
        frameMetrics?.getMetric(FrameMetrics.TOTAL_DURATION)?.also {
            totalNanos += it
            monitor.onFrame(totalNanos)
        }
    }
}
