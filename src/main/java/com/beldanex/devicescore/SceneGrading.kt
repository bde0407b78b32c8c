/*
 * Per-scene levels: the strategy is a JSON object {scene: {"mid": score, "high": score}}, where
 * an entry "scene#extra" wins over "scene". grade answers null for a scene without a rule.
 */
package com.beldanex.devicescore

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject

class SceneGrading(strategy: String?) {
    private val rules: JSONObject? = runCatching { JSON.parseObject(strategy) }.getOrNull()

    fun grade(score: Int, scene: String, extra: String?): DeviceLevel? {
        val rule = (if (extra.isNullOrEmpty()) null else rules?.getJSONObject("$scene#$extra"))
            ?: rules?.getJSONObject(scene) ?: return null
        return when {
            score < 0 -> null
            score >= rule.getIntValue("high") -> DeviceLevel.HIGH
            score >= rule.getIntValue("mid") -> DeviceLevel.MID
            else -> DeviceLevel.LOW
        }
    }
}
