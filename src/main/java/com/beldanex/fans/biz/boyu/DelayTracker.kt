package com.beldanex.fans.biz.boyu

/**
 * Collects network delay samples (ms) of a session. Samples at or above [highThreshold] count as
 * high; once [maxSamples] samples are held the tracker is settled, the settled callback runs once
 * and later samples are dropped until [clear].
 */
class DelayTracker(private val highThreshold: Int) {
    private val samples = ArrayList<Int>()
    private var maxSamples = Int.MAX_VALUE
    private var settledCallback: (() -> Unit)? = null
    private var settled = false

    fun setMaxSamples(max: Int) {
        maxSamples = max
    }

    fun onSettled(callback: () -> Unit) {
        settledCallback = callback
    }

    @Synchronized
    fun record(delay: Int) {
        if (settled) return
        samples.add(delay)
        if (samples.size >= maxSamples) {
            settled = true
            settledCallback?.invoke()
        }
    }

    @Synchronized
    fun sampleCount(): Int = samples.size

    @Synchronized
    fun average(): Double = if (samples.isEmpty()) Double.NaN else samples.average()

    @Synchronized
    fun highCount(): Int = samples.count { it >= highThreshold }

    /** The median and the 90th percentile, or null without samples. */
    @Synchronized
    fun percentiles(): Pair<Int, Int>? {
        if (samples.isEmpty()) return null
        val sorted = samples.sorted()
        return sorted[(sorted.size - 1) / 2] to sorted[((sorted.size - 1) * 9) / 10]
    }

    @Synchronized
    fun clear() {
        samples.clear()
        settled = false
    }
}
