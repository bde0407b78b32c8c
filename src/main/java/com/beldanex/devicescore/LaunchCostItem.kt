/*
 * Scores launch time: lower costs against a threshold list earn higher scores.
 */
package com.beldanex.devicescore

class LaunchCostItem : MetricItem<Long?>() {
    override val key get() = "launch_tc_ms"

    override val isRequired get() = true

    override fun readValue(): Long? {
        return NighthawkLogger.read(key) {
            it.toLongOrNull()
        }
    }

    /**
     * For example, thresholds [1000, 2000, 3000] give a step of 33. A value of 2500 first exceeds
     * 2000 and scores 33, 3500 scores 0, and 500 scores 100.
     */
    override fun calculateScore(rule: GradingRule): Int? {
        if (rule.thresholds().isNullOrEmpty() || cachedValue() == null) return null
        val slots = rule.thresholds().size
        val slotScoreStep = 100 / slots
        for (i in slots - 1 downTo 0) {
            if (cachedValue()!! > rule.thresholds()[i].toFloat()) {
                return slotScoreStep * (slots - (i + 1))
            }
            if (i == 0) return 100
        }
        return 100
    }
}
