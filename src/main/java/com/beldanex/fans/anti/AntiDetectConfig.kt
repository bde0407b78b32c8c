package com.beldanex.fans.anti

import com.alibaba.fastjson.JSON
import com.beldanex.fans.util.ConfigUtil

/**
 * The anti-fraud switches from the online config: whether detection runs, the page scenes it
 * watches (a JSON array of last path segments such as ["/lottery"]), the emulator rules handed to
 * RiskDetector and whether reports leave out the local IP and root state.
 */
object AntiDetectConfig {

    fun isEnabled(): Boolean = "true" == ConfigUtil.getConfig("anti_detect_enable", "false")

    fun getTargetScenes(): List<String> = try {
        JSON.parseArray(ConfigUtil.getConfig("anti_detect_scenes", "[]"), String::class.java)
    } catch (e: Throwable) {
        null
    } ?: emptyList()

    fun getDetectConfig(): String? = ConfigUtil.getConfig("anti_detect_config", null)

    fun skipEnvInfo(): Boolean = "true" == ConfigUtil.getConfig("anti_detect_skip_env", "false")
}
