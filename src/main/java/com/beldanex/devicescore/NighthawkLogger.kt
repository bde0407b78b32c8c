/*
 * Stage reports of the Nighthawk engine, sent as analytics events (info, warning, error).
 */
package com.beldanex.devicescore

import com.mpaas.mas.adapter.api.MPLogger

object NighthawkLogger {
    @JvmStatic
    fun log(params: Map<String, String>) {
        MPLogger.event("nighthawk_info", "fensili", params)
    }

    @JvmStatic
    fun warn(tag: String, params: Map<String, String>) {
        MPLogger.event("nighthawk_warn", "fensili", params + ("tag" to tag))
    }

    @JvmStatic
    fun error(params: Map<String, String>) {
        MPLogger.event("nighthawk_error", "fensili", params)
    }
}
