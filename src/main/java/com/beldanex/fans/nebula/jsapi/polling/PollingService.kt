/*
 * A native polling job of one bizType, driven by the page through NativePollingHandler: start with
 * a scene and params, stop, clean the last result, and report whether it runs and its status.
 */
package com.beldanex.fans.nebula.jsapi.polling

import com.alibaba.fastjson.JSONObject

interface PollingService {
    fun startPolling(scene: String?, params: JSONObject?)

    fun stopPolling()

    fun clean()

    fun isPolling(): Boolean

    fun getStatusInfo(): JSONObject
}
