/*
 * Adds up the time spent in long frame gaps while an activity is shown. Below API 24, a
 * self-reposting Choreographer callback feeds frame times to onFrame. From API 24, a
 * FrameMetricsListener on the activity's window, run on a worker handler, feeds it. start stops
 * any earlier run and zeroes the state, and getMetrics stops the run and reports the sum.
 */
package com.beldanex.fans.monitor

import android.app.Activity
import android.os.Build
import android.view.Choreographer
import android.view.Window
import com.beldanex.fans.remas.util.ThreadUtils
import com.beldanex.fans.util.ConfigUtil

class LagMonitor : MetricsProvider {
    private var monitoring = false
    private var lastFrameTimeNanos = 0L
    private var lagTimeCost = 0L
    private var window: Window? = null
    /**
     * Threshold in milliseconds from the config key lag_monitor_duration, with 100 as the default;
     * it is read once, on first use.
     */
    private val lagStandard by lazy {
        ConfigUtil.getConfig("lag_monitor_duration", "100")?.toLong() ?: 100L
    }

    private val frameCallback = object : Choreographer.FrameCallback {
        override fun doFrame(frameTimeNanos: Long) {
            onFrame(frameTimeNanos)
            // Reposting keeps the callback running every frame until stop removes it.
            Choreographer.getInstance().postFrameCallback(this)
        }
    }

    private val frameObserver by lazy { if (isLegacyDevice) null else FrameMetricsListener(this) }

    @Synchronized
    override fun start(activity: Activity) {
        stop()

        monitoring = true
        lagTimeCost = 0L
        lastFrameTimeNanos = 0L

        if (isLegacyDevice) { // API < 24
            Choreographer.getInstance().postFrameCallback(frameCallback)
        } else {
            frameObserver?.let {
                window = activity.window
                window?.addOnFrameMetricsAvailableListener(it, ThreadUtils.getWorkHandler())
            }
        }
    }

    @Synchronized
    override fun getMetrics(): Map<String, String> {
        stop()

        return mapOf(
            "lagTimeCost" to lagTimeCost.toString()
        )
    }

    @Synchronized
    internal fun onFrame(frameTimeNanos: Long) {
        if (!monitoring) {
            return
        }

        // The first value after start only sets the baseline and adds nothing.
        if (lastFrameTimeNanos == 0L) {
            lastFrameTimeNanos = frameTimeNanos
        } else {
            val lastTimeNanos = lastFrameTimeNanos
            lastFrameTimeNanos = frameTimeNanos

            // Gap in whole milliseconds. For example, values 16,000,000 ns apart give 16, and
            // values 150,000,000 ns apart give 150, which adds 150 to lagTimeCost under the
            // default threshold.
            val spendTime = ((frameTimeNanos - lastTimeNanos) / 1000000.0).toLong()

            if (spendTime> lagStandard) {
                lagTimeCost += spendTime
            }
        }
    }

    private fun stop() {
        monitoring = false
        if (isLegacyDevice) {
            Choreographer.getInstance().removeFrameCallback(frameCallback)
        } else {
            frameObserver?.let {
                window?.removeOnFrameMetricsAvailableListener(it)
                window = null
            }
        }
    }

    private val isLegacyDevice: Boolean
        get() = Build.VERSION.SDK_INT < Build.VERSION_CODES.N
}
