/*
 * The error answers of the Gaia JS APIs, in the numbers the H5 bridge uses (1 not found,
 * 2 invalid parameter).
 */
package com.beldanex.gaia.jsapi.base

import jsapi.JsApiResult

object JsApiErrors {
    @JvmStatic
    fun notFound() = JsApiResult(1, "接口不存在")

    @JvmStatic
    fun invalidParams() = JsApiResult(2, "参数无效")
}
