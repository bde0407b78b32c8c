/*
 * Runs a named RPC on a background coroutine and returns its JSON reply through the success
 * callback. On failure it reports an error code and message instead. RpcException codes are
 * translated into a few fixed app codes, and any other exception goes to CommandErrorReporter.
 */
package com.beldanex.fans.engine.command

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.common.rpc.RpcException
import com.alipay.mobile.framework.service.ext.SimpleRpcService
import com.beldanex.fans.util.logError
import com.beldanex.siref.v3.ActionCallback
import com.beldanex.siref.v3.ActionHandler
import com.mpaas.mgs.adapter.api.MPRpc
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RpcCommand : ActionHandler {
    override fun handle(action: String, data: JSONObject, callback: ActionCallback) {
        GlobalScope.launch(Dispatchers.Default) {
            val method = data.getString("method")
            // A missing params object becomes an empty one, so the RPC always gets exactly one
            // argument.
            val params = data.getJSONObject("params") ?: JSONObject()
            runCatching {
                callback.onSuccess(callRpc(method!!, params))
            }.onFailure { e ->
                logError("UnityEngineTag", "rpc error $e")
                if (e is RpcException) {
                    // Order matters: the fixed code checks run first, so a 1002 is reported as
                    // 1012 even if the network check would also match. Codes that match nothing
                    // pass through unchanged.
                    when {
                        e.code == 1002 || e.code == 100201 -> {
                            callback.onError(1012, "接口限流")
                        }
                        e.maybeNetworkUnavailableError() -> {
                            callback.onError(1013, "请检查网络状态")
                        }
                        e.code == 2004 || e.code == 2000 -> {
                            callback.onError(1011, "请检查登录状态")
                        }
                        else -> {
                            callback.onError(e.code, e.msg)
                        }
                    }
                } else {
                    CommandErrorReporter.report(callback, e)
                }
            }
        }
    }

    private fun callRpc(method: String, params: JSONObject?): JSONObject {
        val rpcProxy = MPRpc.getRpcProxy(
            SimpleRpcService::class.java
        )
        // The single params object is wrapped in an array, for example {"a":1} is sent as
        // [{"a":1}].
        val paramsArray = JSONArray()
        paramsArray.add(params)
        return com.alibaba.fastjson.JSON.parseObject(
            rpcProxy.executeRPC(method, paramsArray.toJSONString(), null)
        )
    }
}
