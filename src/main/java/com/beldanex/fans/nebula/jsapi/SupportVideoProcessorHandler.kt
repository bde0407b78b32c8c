/*
 * Answers a JS bridge query about whether video processing is supported.
 * MediaEncoderConfig.tryConfig passes a boolean to the callback, which replies with {"support":
 * value}.
 */
package com.beldanex.fans.nebula.jsapi

import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.h5container.api.H5BridgeContext
import com.alipay.mobile.h5container.api.H5Event
import com.beldanex.fans.biz.aigc.pag.MediaEncoderConfig
import com.beldanex.fans.nebula.JsApiHandler

class SupportVideoProcessorHandler : JsApiHandler {

    companion object {}

    override fun handleEvent(event: H5Event?, context: H5BridgeContext?): Boolean = EventGate.handle(event, context) {
        // The reply is sent from inside this callback, so it may arrive after handleEvent has
        // returned true.
        MediaEncoderConfig.tryConfig { supported ->
            val result = JSONObject().apply {
                put("support", supported)
            }
            JsApiResponder.sendResult(context, result)
        }
        true
    }
}
