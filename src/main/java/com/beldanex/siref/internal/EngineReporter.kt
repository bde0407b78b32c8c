/*
 * Calls Reporter.report repeatedly, passing the seconds since the last successful report, and each
 * result sets the next delay. A main-looper Handler holds the single pending run, and a background
 * coroutine does the reporting.
 */
package com.beldanex.siref.internal

import android.os.Handler
import android.os.Looper
import com.beldanex.siref.Reporter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class EngineReporter constructor(private val reporter: Reporter) {
    private val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

    private var paused = false

    private val intervalMs = 60 * 1000L
    private var delayMs: Long = intervalMs
    private var lastReportTime = System.currentTimeMillis()

    init {
        // The first report runs one minute after construction; each later delay comes from the
        // previous result.
        handler.postDelayed({ doReport() }, intervalMs)
    }

    fun pause() {
        // Reports once more before pausing. That run reschedules itself, but the rescheduled call
        // returns at the paused check. Nothing clears paused.
        doReport()
        paused = true
    }

    private fun doReport() {
        // Clearing all callbacks first keeps at most one run scheduled.
        handler.removeCallbacksAndMessages(null)
        if (paused) return

        GlobalScope.launch(Dispatchers.Default) {
            try {
                // Whole seconds, truncated: 90,500 ms since the last success gives 90.
                val timeDiff = ((System.currentTimeMillis() - lastReportTime) / 1000).toInt()
                val data = reporter.report(timeDiff)
                lastReportTime = System.currentTimeMillis()
                delayMs = data.nextIntervalSeconds() * 1000L
            } catch (e: Throwable) {
                /**
                 * 失败稍后重试
                 */
            }
            // Also runs after a failure, reusing the previous delayMs, so the retry waits the same
            // interval.
            handler.postDelayed(::doReport, delayMs)
        }
    }
}
