/*
 * One measured metric of the device score: its stored value (read once) and its score (0..100)
 * under a grading rule; null when it cannot be scored.
 */
package com.beldanex.devicescore

abstract class MetricItem<T> {
    abstract val key: String
    abstract val isRequired: Boolean
    private var loaded = false
    private var value: T? = null

    abstract fun readValue(): T

    abstract fun calculateScore(rule: GradingRule): Int?

    fun cachedValue(): T? {
        if (!loaded) {
            value = readValue()
            loaded = true
        }
        return value
    }
}
