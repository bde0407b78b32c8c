/*
 * Remote switches of the cloud-game screen: the gradient colours of its panels, read from online
 * config as comma-separated colours ("#FF6A00,#EE0979"), with the app's defaults when unset or
 * malformed.
 */
package com.beldanex.fans.biz.boyu

import android.graphics.Color
import com.beldanex.fans.util.ConfigUtil

object FeatureSwitch {

    private val defaultGradient = intArrayOf(Color.parseColor("#CC1A1A2E"), Color.parseColor("#CC16213E"))

    /** Background of the queue panels and the network badge. */
    fun gradientColors(): IntArray = colors("boyu_panel_gradient_colors")

    /** Background of the bitrate choice. */
    fun bitrateGradientColors(): IntArray = colors("boyu_bitrate_gradient_colors")

    private fun colors(key: String): IntArray {
        val value = ConfigUtil.getConfig(key, null)
        if (value.isNullOrBlank()) return defaultGradient
        return try {
            value.split(",").map { Color.parseColor(it.trim()) }.toIntArray().takeIf { it.size >= 2 } ?: defaultGradient
        } catch (e: IllegalArgumentException) {
            defaultGradient
        } catch (e: IndexOutOfBoundsException) {
            defaultGradient
        }
    }
}
