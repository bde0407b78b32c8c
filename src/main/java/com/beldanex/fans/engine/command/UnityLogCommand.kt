/*
 * Forwards log payloads to MPLogger as events, tagging an event with an error type when its
 * "logstr" field matches a configured regex. The rules are loaded once in init. handle delegates
 * to process, which builds the parameter map on a background coroutine, sends the event and then
 * calls success. Failure is reported only through the coroutine's exception handler.
 */
package com.beldanex.fans.engine.command

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.beldanex.fans.util.ConfigUtil
import com.beldanex.fans.util.logDebug
import com.beldanex.siref.v3.ActionCallback
import com.beldanex.siref.v3.ActionHandler
import com.mpaas.mas.adapter.api.MPLogger
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import config.RuleConfigStore

class UnityLogCommand : ActionHandler {

    /**
     * Ordered (error type, regex source) pairs, where the first matching rule wins. The list is
     * empty when the config cannot be parsed as JSON.
     */
    private val rules: List<Pair<String, String>>

    init {
        // Each config entry maps an error type to a regex matched against "logstr"
        val rulesJson = RuleConfigStore.instance.loadRaw()
        val rulesStr = ConfigUtil.getString(rulesJson, null)
        logDebug("UnityEngineTag", "UnityLogCommand init rules: $rulesStr")
        // runCatching turns a parse failure into null, so bad config yields no rules instead of an
        // exception.
        val rulesObj = runCatching { JSON.parseObject(rulesStr) }.getOrNull()

        rules = rulesObj?.innerMap?.toList()?.map {
            Pair(it.first, it.second.toString())
        } ?: emptyList()
    }

    override fun handle(action: String, data: JSONObject, callback: ActionCallback) {
        process(data, { callback.onSuccess(JSONObject()) }, { callback.onError(1001, "UnityLogCommand error") })
    }

    fun process(data: JSONObject, success: Function0<Unit>, failed: Function0<Unit>) {
        // An uncaught throwable in the launched coroutine calls failed instead of success.
        val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, e: Throwable) {
                failed()
            }
        }
        CoroutineScope(Dispatchers.Default + exceptionHandler).launch {
            val logId = data.getString("logId")
            // Every field except logId is copied as a string, so {logId:"a", level:3} gives params
            // {level:"3"}.
            val params = mutableMapOf<String, String>()
            try {
                data.getInnerMap()?.forEach {
                    if (it.key == "logId") {
                        return@forEach
                    }
                    // logstr is always copied, and a matching rule also adds error_type and code
                    // 6002.
                    if (it.key == "logstr" && rules.isNotEmpty()) {
                        val log = it.value.toString()
                        params[it.key] = "${it.value}"
                        for (rule in rules) {
                            // An invalid regex counts as no match rather than stopping the loop.
                            val hit = runCatching { Regex(rule.second).containsMatchIn(log) }.getOrDefault(false)
                            if (hit) {
                                logDebug("UnityLogCommand", "match rule: $rule")
                                params["error_type"] = rule.first
                                params["code"] = "6002"
                                break
                            }
                        }
                    } else {
                        params[it.key] = "${it.value}"
                    }
                }
            } catch (e: Exception) {
                // A failure while building params is only logged, and the event is still sent with
                // whatever was collected.
                logDebug("-uxr-", "UnityLogCommand.error:${e.message}")
            }
            MPLogger.event(logId, "fensili", params)
            // success runs on the Default dispatcher after the event is sent, not on the main
            // thread.
            success()
            logDebug("UnityEngineTag", "logger-event: logId=$logId, params=$params")
        }
    }

}
