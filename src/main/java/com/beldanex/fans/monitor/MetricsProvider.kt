package com.beldanex.fans.monitor

import android.app.Activity

/**
 * One kind of page measurement for PerformanceMonitorManager: start begins collecting on the
 * page's activity, getMetrics hands back what was collected as report fields.
 */
interface MetricsProvider {
    fun start(activity: Activity)

    fun getMetrics(): Map<String, String>
}
