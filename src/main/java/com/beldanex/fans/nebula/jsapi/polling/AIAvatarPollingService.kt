/*
 * Polls an image-generation query for one aigcInitId and passes every response to a
 * caller-supplied callback, and separately routes a single result by its status. fetch builds four
 * lambdas (the query, a finish test, and interval and timeout pickers) and hands them, with a 2000
 * ms default, to FlowRequest.requestPolling. Each emitted Resource2 then goes through
 * ResultCollector to the callback, in emission order. handleResult sends a result to onReady,
 * onFailed or onOther.
 */
package com.beldanex.fans.nebula.jsapi.polling

import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.TypeReference
import com.beldanex.fans.biz.aigc.AIGCImageQueryRequest
import com.beldanex.fans.biz.aigc.AIGCImageQueryResult
import com.beldanex.fans.biz.aigc.IAIGCImageService
import com.beldanex.fans.util.FlowRequest
import com.beldanex.fans.util.Resource2
import kotlinx.coroutines.flow.FlowCollector

/**
 * AI捏脸轮询服务
 *
 * 负责AI捏脸相关的轮询逻辑：
 * - 查询AI捏脸生成状态
 * - 处理不同状态（READY/FAILED/其他）的回调
 *
 * API状态说明：
 * - READY: 生成完成，结束轮询
 * - FAILED: 生成失败，结束轮询
 * - 其他状态: 继续轮询
 *
 */
class AIAvatarPollingService(override val bizType: String) : BasePollingService<AIGCImageQueryResult>(bizType) {
    companion object

    override fun getBizTypeName(): String = bizType

    override fun getCacheKey(): String = "sp_ai_avatar"

    /**
     * 泛型结果类型引用
     */
    private class ResultTypeReference : TypeReference<PollingResult<AIGCImageQueryResult>>()

    /**
     * A new anonymous subclass instance keeps the generic argument
     * PollingResult<AIGCImageQueryResult> at runtime, which fastjson's TypeReference needs to
     * deserialize it.
     */
    override fun getResultType(): TypeReference<PollingResult<AIGCImageQueryResult>> {
        return ResultTypeReference()
    }

    override fun createResult(): AIGCImageQueryResult {
        return AIGCImageQueryResult()
    }

    override suspend fun fetch(params: JSONObject?, collector: suspend (Resource2<AIGCImageQueryResult>) -> Unit) {
        // Yields null when no service instance is supplied. Otherwise it queries with the
        // aigcInitId from params, which is null when params is null or lacks the key.
        val queryImage: (IAIGCImageService?) -> AIGCImageQueryResult? = { service ->
            var result: AIGCImageQueryResult? = null
            if (service != null) {
                val request = AIGCImageQueryRequest()
                request.aigcInitId = params?.getString("aigcInitId")
                result = service.queryAiGcImg(request)
            }
            result
        }
        val isFinished: (Resource2<AIGCImageQueryResult>) -> Boolean = { response: Resource2<AIGCImageQueryResult> ->
            if (response is Resource2.Success) {
                // Only a successful response with status READY or FAILED stops polling. Error
                // responses and any other status keep it going.
                response.data.status == "READY" || response.data.status == "FAILED"
            } else false
        }
        // 服务端下发了下次查询间隔时使用它，否则沿用默认值
        val nextInterval: (Long, Resource2<AIGCImageQueryResult>) -> Long = { defaultInterval, response ->
            if (response is Resource2.Success) {
                val s = response.data.nextQueryInterval
                s ?: defaultInterval
            } else defaultInterval
        }
        // 服务端下发了查询超时时使用它，否则沿用默认值
        val queryTimeout: (Long, Resource2<AIGCImageQueryResult>) -> Long = { defaultTimeout, response ->
            if (response is Resource2.Success) {
                val s = response.data.queryTimeOut
                s ?: defaultTimeout
            } else defaultTimeout
        }
        // 2000L is passed as the default interval. If the server returns a null nextQueryInterval,
        // the default is used instead.
        val pollingFlow = FlowRequest.requestPolling(IAIGCImageService::class.java, { queryImage(this)!! }, isFinished, 2000L, nextInterval, queryTimeout)
        val resultCollector = ResultCollector<Resource2<AIGCImageQueryResult>>(collector)
        pollingFlow.collect(resultCollector)
    }

    override suspend fun handleResult(
        result: AIGCImageQueryResult,
        onFailed: suspend (AIGCImageQueryResult) -> Unit,
        onReady: suspend (AIGCImageQueryResult) -> Unit,
        onOther: suspend (AIGCImageQueryResult) -> Unit
    ) {
        when {
            // Status is matched by exact string. Any other value, including null, goes to onOther.
            result.status == "READY" -> onReady(result)
            result.status == "FAILED" -> onFailed(result)
            else -> onOther(result)
        }
    }

    class ResultCollector<T>(private val collector: suspend (Resource2<AIGCImageQueryResult>) -> Unit) : FlowCollector<T> {

        override suspend fun emit(value: T) {
            // Each emitted value is cast to Resource2 and forwarded unchanged to the caller's
            // callback.
            handleEmit(value as Resource2<AIGCImageQueryResult>)
        }

        suspend fun handleEmit(value: Resource2<AIGCImageQueryResult>) {
            collector(value)
        }
    }
}
