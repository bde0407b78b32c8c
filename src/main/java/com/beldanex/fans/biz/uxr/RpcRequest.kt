/*
 * One gateway call named at run time: execute sends the params as the call's only argument
 * through the generic RPC facade and returns the JSON answer (null when empty). RPC failures are
 * thrown as the framework's RpcException.
 */
package com.beldanex.fans.biz.uxr

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.framework.service.ext.SimpleRpcService
import com.beldanex.fans.util.ServiceLocator

class RpcRequest(private val operationType: String, private val params: JSONObject) {
    fun execute(): JSONObject? {
        val service = ServiceLocator.getInstance().getRpcProxy(SimpleRpcService::class.java)
        val answer = service.executeRPC(operationType, JSONArray(listOf<Any>(params)).toJSONString(), null)
        return if (answer.isNullOrEmpty()) null else JSON.parseObject(answer)
    }
}
