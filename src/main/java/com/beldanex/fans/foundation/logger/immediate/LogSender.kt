/*
 * Sends LogEvents either through MPLogger or as one batched RPC. write checks the rpc_log_degrade
 * switch first. If the switch is off, write keeps only the events whose bizCode the gray-scale
 * config enables and posts them in one request on an IO coroutine. postRpc wraps each event as a
 * LogToServerItem that holds its full JSON and passes the flow's results to ResultCollector.
 */
package com.beldanex.fans.foundation.logger.immediate

import com.alibaba.fastjson.JSON
import com.beldanex.fans.util.ConfigUtil
import com.beldanex.fans.util.FlowRequest
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.log.LogService
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.log.request.LogToServerItem
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.log.request.LogToServerRequest
import com.mpaas.mas.adapter.api.MPLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object LogSender {

    /**
     * Built once, on first use, from the real_time_log_config string (empty if unset). Later
     * changes to that config are never reread.
     */
    private val grayScaleHelper: GrayScaleHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        val helper = GrayScaleHelper();
        val grayConfig = ConfigUtil.getString("real_time_log_config", "")
        helper.load(grayConfig)
        helper
    }


    @JvmStatic
    fun write(vararg logEvents: LogEvent) {
        if (logEvents.isEmpty()) {
            return
        }
        if (isRpcLogDegraded()) {
            logEvents.forEach {
                MPLogger.event(it.eventId, it.bizCode, it.originExtendParams)
            }
            return
        }
        // Any exception from loading the config or filtering drops the whole batch silently,
        // because getOrNull yields null and the check below returns.
        val needPostList = kotlin.runCatching {
            logEvents.filter { grayScaleHelper.isEnabled(it.bizCode) }
        }.getOrNull()
        if (needPostList.isNullOrEmpty()) {
            return
        }
        // GlobalScope ties the post to no lifecycle, so write returns before the RPC runs.
        GlobalScope.launch(Dispatchers.IO) {
            postRpc(*needPostList.toTypedArray())
        }
    }

    private fun toServerItems(vararg events: LogEvent): List<LogToServerItem> {
        val items = ArrayList<LogToServerItem>()
        events.forEach {
            items.add(LogToServerItem().apply {
                bizCode = it.bizCode
                content = JSON.toJSONString(it)
            }
            )
        }
        return items;
    }

    /**
     * 降级配置 rpc_log_degrade 为 true 时，日志改走 MPLogger，不走 rpc
     */
    private fun isRpcLogDegraded(): Boolean {
        return "true".equals(
            ConfigUtil.getString("rpc_log_degrade", "false"),
            true
        )
    }

    private suspend fun postRpc(vararg logEvents: LogEvent) {
        FlowRequest.request(LogService::class.java) {
            this.let {
                val request = LogToServerRequest()
                request.logList = toServerItems(*logEvents)
                it.logToServer(request)
            }
        }.collect(ResultCollector)
    }
}
