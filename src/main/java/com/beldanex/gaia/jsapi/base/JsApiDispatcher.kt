/*
 * Hands a Gaia JS API call to the handler that Registry keeps for its action; an action without a
 * handler is answered "not found".
 */
package com.beldanex.gaia.jsapi.base

import jsapi.JsApiResult

object JsApiDispatcher {

    @JvmStatic
    fun dispatch(action: String, params: Map<String, Any>?, data: Any?, callback: (JsApiResult) -> Unit) {
        val handler = Registry.getHandler(action)
        if (handler == null) {
            callback(JsApiErrors.notFound())
            return
        }
        handler.handle(action, params, data, callback)
    }
}
