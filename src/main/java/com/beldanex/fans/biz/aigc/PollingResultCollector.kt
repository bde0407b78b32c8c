/*
 * Reacts to each result of a polling flow for one generated template and decides whether polling
 * ends. A transport failure or a task status of FAILED marks the template as failed, stores it,
 * reports both stages and ends polling. A READY task reports success and hands the result on,
 * while loading results and other task statuses leave polling running for the next emission. Each
 * terminal branch reports two timings: pag_generate measured from AIGCRepo.getSessionTime() and
 * query_result measured from startTime.
 */
package com.beldanex.fans.biz.aigc

import com.alipay.instantrun.ChangeQuickRedirect
import com.alipay.instantrun.PatchProxy
import com.beldanex.fans.biz.aigc.meta.AIGCPagTemplate
import com.beldanex.fans.util.Resource2
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Handles each polling result of the AIGC image query for [pagTemplate].
 */
class PollingResultCollector(
    private val pagTemplate: AIGCPagTemplate,
    private val startTime : Long,
    private val producer : Deferred<Unit>
) : FlowCollector<Resource2<AIGCImageQueryResult>> {

    override suspend fun emit(result: Resource2<AIGCImageQueryResult>){
        val redirect = 支Asm
        if (redirect != null) {
            // Hands the call to a loaded patch, passing this call's continuation
            var patched = false
            // The lambda sets patched because a supported proxy result must be returned as-is, and
            // that result may even suspend the coroutine. When the proxy does not support the
            // call, the block yields Unit and the normal logic below runs.
            suspendCoroutineUninterceptedOrReturn<Unit> { continuation ->
                val patchProxyResult = PatchProxy.proxy(arrayOf(result, continuation), this, redirect, false, "1525",
                    arrayOf(Resource2::class.java, Continuation::class.java), Any::class.java)
                patched = patchProxyResult.isSupported
                if (patched) patchProxyResult.result else Unit
            }
            if (patched) return
        }

        // A transport failure carries its own message and code. Both go into the reports and into
        // the status triple, so observers can read them.
        if (result is Resource2.Failure) {
            AIGCRepo.statusData.postValue(Triple("failure", AIGCRepo.progress, result))

            pagTemplate.status = "failure"
            AIGCRepo.storePag(pagTemplate, false, true)
            AIGCRepo.reportFetchStage("pag_generate", 1001, System.currentTimeMillis() - AIGCRepo.getSessionTime(), mapOf("id" to pagTemplate.aigcInitId, "message" to result.message))
            AIGCRepo.reportFetchStage("query_result", 1001, System.currentTimeMillis() - startTime, mapOf("id" to pagTemplate.aigcInitId, "message" to result.message))

            AIGCRepo.finishTask()
            return
        }

        // Loading and any other non-success variant return with no side effects, so the collector
        // simply waits for the next emission.
        if (result == Resource2.Loading) return
        if (result !is Resource2.Success) return
        // doneProgress is set on every successful response, even while the task status is still
        // pending.
        AIGCRepo.doneProgress = 95
        val pagTaskRep = result.data

        // A task-level failure has no Failure object, so the triple's third element is null. These
        // reports differ from the transport branch in the pag_generate code and in the response
        // JSON attached to query_result.
        if (pagTaskRep.status == "FAILED") {

            AIGCRepo.statusData.postValue(Triple("failure", AIGCRepo.progress, null))

            pagTemplate.status = "failure"
            AIGCRepo.storePag(pagTemplate, false, true)
            AIGCRepo.reportFetchStage("pag_generate", 1003, System.currentTimeMillis() - AIGCRepo.getSessionTime(), mapOf("id" to pagTemplate.aigcInitId, "message" to "query failed"))
            AIGCRepo.reportFetchStage("query_result", 1001, System.currentTimeMillis() - startTime, mapOf("id" to pagTemplate.aigcInitId, "json" to pagTaskRep.toJson(), "message" to "query failed"))

            AIGCRepo.finishTask()
            return
        }

        // A status such as a still-running task returns here and relies on a later poll.
        if (pagTaskRep.status != "READY") return

        AIGCRepo.reportFetchStage("pag_generate", 0, System.currentTimeMillis() - AIGCRepo.getSessionTime())

        AIGCRepo.reportFetchStage("query_result", 0, System.currentTimeMillis() - startTime, mapOf("id" to pagTemplate.aigcInitId))

        // finishTask is not called here directly. emit suspends until PollingResultHandler has
        // applied the result and completed the template, on the default dispatcher.
        withContext(Dispatchers.Default) { PollingResultHandler(pagTaskRep, pagTemplate, producer).run() }
    }

    companion object {
        @JvmField
        var 支Asm: ChangeQuickRedirect? = null
    }
}
