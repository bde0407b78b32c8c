/*
 * Weighs the scores of the metrics that have a rule in the config. A required metric without a
 * value or rule gives score 0; the level follows the config's mid/high scores.
 */
package com.beldanex.devicescore

class ScoreCalculator(private val config: DeviceScoreConfig) {
    private val items: List<MetricItem<*>> = listOf(LaunchCostItem())
    private val scores = linkedMapOf<String, Int?>()

    fun calculate(): Int {
        var total = 0
        var weights = 0
        for (item in items) {
            val rule = config.rules[item.key]
            val itemScore = rule?.let { item.calculateScore(it) }
            scores[item.key] = itemScore
            if (rule == null || itemScore == null) {
                if (item.isRequired) return 0
                continue
            }
            total += itemScore * rule.weight
            weights += rule.weight
        }
        return if (weights == 0) 0 else total / weights
    }

    fun levelOf(score: Int): DeviceLevel = when {
        score >= config.highScore -> DeviceLevel.HIGH
        score >= config.midScore -> DeviceLevel.MID
        else -> DeviceLevel.LOW
    }

    /** The score of each metric, as "key:score" joined by commas. */
    fun scoreDetail(): String = scores.entries.joinToString(",") { "${it.key}:${it.value}" }

    /** The value of each metric, as "key:value" joined by commas. */
    fun valueDetail(): String = items.joinToString(",") { "${it.key}:${it.cachedValue()}" }
}
