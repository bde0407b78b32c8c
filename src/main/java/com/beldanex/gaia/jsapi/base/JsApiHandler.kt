/*
 * A Gaia JS API handler, created through Registry: handle gets the option (action) name, the call's
 * params, the bridge event as data, and answers through the callback when there is one.
 */
package com.beldanex.gaia.jsapi.base

import jsapi.JsApiResult

interface JsApiHandler {
    fun handle(option: String, map: Map<String, Any>?, data: Any?, callback: ((JsApiResult) -> Unit)?)
}
