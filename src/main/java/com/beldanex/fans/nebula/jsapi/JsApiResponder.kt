/*
 * Answers of the Kotlin JS API handlers, in JsapiPlugin's result form through Helper. Success
 * carries the data, failures carry an error code and message; a call without a bridge context
 * (nobody waits for it) is dropped. The callers name the same three answers in many ways, hence
 * the aliases.
 */
package com.beldanex.fans.nebula.jsapi

import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.h5container.api.H5BridgeContext

object JsApiResponder {

    fun success(context: H5BridgeContext?, data: Any?) {
        context?.let { Helper.setResult(it, data) }
    }

    fun error(context: H5BridgeContext?, code: Int, message: String?) {
        context?.let { Helper.setResult(it, code, message) }
    }

    /** Error 3, "unknown error". */
    fun error(context: H5BridgeContext?) {
        context?.let { Helper.setUnexpectedResult(it) }
    }

    /** Error 2, "invalid parameter". */
    fun invalidParam(context: H5BridgeContext?) {
        context?.let { Helper.setInvalidParameterResult(it) }
    }

    /** Invalid parameter, with the data that tells why. */
    fun rejectWith(context: H5BridgeContext?, data: JSONObject?) {
        context?.sendBridgeResult(Helper.result(Helper.ERROR_INVALID_PARAMETER, Helper.MESSAGE_INVALID_PARAMETER).also {
            it[Helper.ATTR_NAME_DATA] = data
        })
    }

    fun successWithData(context: H5BridgeContext?, data: Any?) = success(context, data)
    fun sendSuccess(context: H5BridgeContext?, data: Any?) = success(context, data)
    fun sendSuccessText(context: H5BridgeContext?, data: String?) = success(context, data)
    fun respondSuccess(context: H5BridgeContext?, data: Any?) = success(context, data)
    fun sendData(context: H5BridgeContext?, data: Any?) = success(context, data)
    fun sendJsonResult(context: H5BridgeContext?, data: JSONObject?) = success(context, data)
    fun sendResult(context: H5BridgeContext?, data: Any?) = success(context, data)
    fun sendMessage(context: H5BridgeContext?, data: String?) = success(context, data)
    fun sendResult(context: H5BridgeContext?, code: Int, message: String?) = error(context, code, message)
    fun sendError(context: H5BridgeContext?, code: Int, message: String?) = error(context, code, message)
    fun respondError(context: H5BridgeContext?, code: Int, message: String?) = error(context, code, message)
    fun failure(context: H5BridgeContext?, code: Int, message: String?) = error(context, code, message)
    fun sendFailure(context: H5BridgeContext?, code: Int, message: String?) = error(context, code, message)
    fun sendError(context: H5BridgeContext?) = error(context)
    fun fail(context: H5BridgeContext?) = error(context)
    fun failure(context: H5BridgeContext?) = error(context)
    fun sendFail(context: H5BridgeContext?) = error(context)
    fun sendFailure(context: H5BridgeContext?) = error(context)
    fun respondFailure(context: H5BridgeContext?) = error(context)
    fun sendDefaultError(context: H5BridgeContext?) = error(context)
    fun sendActivityUnavailable(context: H5BridgeContext?) = error(context)
    fun reject(context: H5BridgeContext?) = invalidParam(context)
    fun sendInvalidParam(context: H5BridgeContext?) = invalidParam(context)
    fun sendInvalidParameter(context: H5BridgeContext?) = invalidParam(context)
    fun respondInvalidParam(context: H5BridgeContext?) = invalidParam(context)
}

// The same answers as plain functions, as some handlers call them.
fun sendSuccess(context: H5BridgeContext?, data: Any?) = JsApiResponder.success(context, data)
fun sendResult(context: H5BridgeContext?, data: Any?) = JsApiResponder.success(context, data)
fun sendError(context: H5BridgeContext?) = JsApiResponder.error(context)
fun sendUnknownError(bridgeContext: H5BridgeContext?) = JsApiResponder.error(bridgeContext)
fun sendInvalidParams(bridgeContext: H5BridgeContext?) = JsApiResponder.invalidParam(bridgeContext)
