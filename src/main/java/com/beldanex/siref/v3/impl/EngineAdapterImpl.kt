/*
 * Runs engine commands. A message's data is a BrokerMessageBean (action, callback id, data); an
 * empty action falls back to the message's method. The registered ActionHandler gets the action
 * and the parsed data, and its answer goes back to the engine under the callback id through
 * LuaManager.OnNativeMessage: {code: 0, data} on success, {code, message[, data]} on error. An
 * action nobody registered answers code 1 (not implemented).
 */
package com.beldanex.siref.v3.impl

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.beldanex.siref.LogHub
import com.beldanex.siref.ScriptInvocation
import com.beldanex.siref.internal.SessionBridge
import com.beldanex.siref.v3.ActionCallback
import com.beldanex.siref.v3.ActionRegistry
import com.beldanex.siref.v3.BrokerMessageBean
import com.beldanex.siref.v3.EngineAdapter

class EngineAdapterImpl(private val bridge: SessionBridge) : EngineAdapter {

    override fun dispatch(type: String, method: String, data: String) {
        val bean = runCatching { JSON.parseObject(data, BrokerMessageBean::class.java) }.getOrNull()
            ?: BrokerMessageBean().also { it.data = data }
        val action = bean.action.ifEmpty { method }
        val callback = Reply(type, bean.callback.ifEmpty { action })
        val handler = ActionRegistry.find(action)
        if (handler == null) {
            LogHub.logger.info("UnityEngineTag", "no action for $type.$action")
            callback.onError(ScriptInvocation.Error.NOT_IMPLEMENTED.code, ScriptInvocation.Error.NOT_IMPLEMENTED.message)
            return
        }
        val params = runCatching { JSON.parseObject(bean.data) }.getOrNull() ?: JSONObject()
        runCatching { handler.handle(action, params, callback) }.onFailure {
            LogHub.logger.error("UnityEngineTag", "action $action failed: $it")
            callback.onError(ScriptInvocation.Error.UNKNOWN.code, it.message)
        }
    }

    private inner class Reply(private val type: String, private val callbackId: String) : ActionCallback {
        override fun onSuccess(data: JSONObject) {
            send(JSONObject().fluentPut("code", 0).fluentPut("data", data))
        }

        override fun onError(code: Int, message: String?) {
            send(JSONObject().fluentPut("code", code).fluentPut("message", message ?: ""))
        }

        override fun onFailure(data: JSONObject, code: Int, message: String?) {
            send(JSONObject().fluentPut("code", code).fluentPut("message", message ?: "").fluentPut("data", data))
        }

        private fun send(result: JSONObject) {
            val envelope = JSONObject()
            envelope["type"] = type
            envelope["method"] = callbackId
            envelope["data"] = result.toJSONString()
            bridge.sendMessage("LuaManager", "OnNativeMessage", envelope.toJSONString())
        }
    }
}
