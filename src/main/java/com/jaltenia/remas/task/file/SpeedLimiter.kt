/*
 * Keeps a download at or under limitKb kilobytes a second by sleeping once the bytes written run
 * ahead of the time passed; 0 or less means no limit.
 */
package com.jaltenia.remas.task.file

internal class SpeedLimiter(private val limitKb: Long) {
    private val start = System.nanoTime()
    private var bytes = 0L

    fun acquire(count: Int) {
        if (limitKb <= 0) return
        bytes += count
        val dueMs = bytes * 1000 / (limitKb * 1024)
        val passedMs = (System.nanoTime() - start) / 1_000_000
        if (dueMs > passedMs) Thread.sleep(dueMs - passedMs)
    }
}
