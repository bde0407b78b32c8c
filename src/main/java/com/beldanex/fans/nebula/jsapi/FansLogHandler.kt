/*
 * Lets an H5 page record an analytics event, with the work wrapped by EventGate.guard. An eventId
 * is mandatory, bizType falls back to a fixed default, and extendParams is flattened to a string
 * map. The realTimeEnabled flag chooses between the immediate LogSender channel and the MPLogger
 * event API, and then the page receives result 0 with "OK".
 */
package com.beldanex.fans.nebula.jsapi

import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.h5container.api.H5BridgeContext
import com.alipay.mobile.h5container.api.H5Event
import com.beldanex.fans.foundation.logger.immediate.LogEvent
import com.beldanex.fans.foundation.logger.immediate.LogSender
import com.beldanex.fans.nebula.JsApiHandler
import com.mpaas.mas.adapter.api.MPLogger

class FansLogHandler : JsApiHandler {

    override fun handleEvent(event: H5Event, context: H5BridgeContext?): Boolean = EventGate.guard(
        event,
        context
    ) {
        // getBooleanValue yields false when the key is absent, so MPLogger is the default path.
        val realTime = event.param.getBooleanValue("realTimeEnabled")
        var bizType = event.param.getString("bizType")
        if (bizType.isNullOrEmpty()) {
            bizType = "fensili"
        }

        val eventId = event.param.getString("eventId")
        val jsonParam = event.param.getJSONObject("extendParams")
        // A missing or empty eventId ends the call with a fail reply before anything is logged.
        if (eventId.isNullOrEmpty()) {
            JsApiResponder.sendFail(context)
            return@guard true
        }

        if (realTime) {
            LogSender.write(LogEvent().apply {
                this.bizCode = bizType
                this.eventId = eventId
                setExtendParams(convertParams(jsonParam))
                fromH5()
            })
        } else {
            MPLogger.event(eventId, bizType, convertParams(jsonParam))
        }

        JsApiResponder.sendResult(context, 0, "OK")
        true
    }

    /**
     * Returns null rather than an empty map for null or empty input. Otherwise each value becomes
     * text through toString, so {"count": 3} becomes count -> "3".
     */
    private fun convertParams(jsonObject: JSONObject?): MutableMap<String, String>? {
        if (jsonObject == null || jsonObject.isEmpty()) return null
        return hashMapOf<String, String>().also {
            jsonObject.entries.forEach { entry ->
                it[entry.key] = entry.value.toString()
            }
        }
    }
}
