/*
 * Scoring config: a grading rule per metric key, and the scores from which a device is MID and
 * HIGH.
 */
package com.beldanex.devicescore

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeviceScoreConfig(
    val rules: Map<String, GradingRule> = emptyMap(),
    @SerialName("mid") val midScore: Int = 40,
    @SerialName("high") val highScore: Int = 70,
)

@Serializable
data class GradingRule(
    @SerialName("thresholds") private val values: List<Long>? = null,
    val weight: Int = 1,
) {
    fun thresholds(): List<Long> = values ?: emptyList()
}
