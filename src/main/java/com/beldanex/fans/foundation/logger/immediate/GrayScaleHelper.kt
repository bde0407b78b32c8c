/*
 * The gray-scale switch of the immediate log: the real_time_log_config is a JSON object of
 * bizCode -> percent (0..100, "*" for every bizCode). A bizCode is sent by RPC when this device's
 * bucket (0..99, from its device id) is below its percent. An empty or broken config sends none.
 */
package com.beldanex.fans.foundation.logger.immediate

import com.alibaba.fastjson.JSON
import com.alipay.mobile.common.logging.api.LoggerFactory

class GrayScaleHelper {
    private var percents: Map<String, Int> = emptyMap()

    fun load(config: String?) {
        percents = runCatching {
            JSON.parseObject(config)?.entries?.associate { it.key to it.value.toString().toInt() }
        }.getOrNull() ?: emptyMap()
    }

    fun isEnabled(bizCode: String?): Boolean {
        val percent = percents[bizCode ?: ""] ?: percents["*"] ?: return false
        return bucket() < percent
    }

    private fun bucket(): Int {
        val deviceId = LoggerFactory.getLogContext()?.deviceId ?: ""
        return Math.floorMod(deviceId.hashCode(), 100)
    }
}
