/*
 * The answer of an engine command: success with a payload, or an error code and message
 * (onFailure also carries a payload that describes the failed request).
 */
package com.beldanex.siref.v3

import com.alibaba.fastjson.JSONObject

interface ActionCallback {
    fun onSuccess(data: JSONObject)

    fun onError(code: Int, message: String?)

    fun onFailure(data: JSONObject, code: Int, message: String?)
}
