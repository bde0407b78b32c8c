/*
 * Turns each Resource2 state of the image request into AIGCRepo updates, published on statusData
 * as a triple of status, progress and payload. A failure reports a timed pag_generate stage,
 * publishes the failure and finishes the task. Loading republishes the current progress. A success
 * is logged and must carry an aigcInitId. It then becomes a loading AIGCPagTemplate, stored under
 * a temporary id before download and polling start in the given scope.
 */
package com.beldanex.fans.biz.aigc

import com.beldanex.fans.biz.aigc.meta.AIGCPagTemplate
import com.beldanex.fans.util.Resource2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class ImageResultCollector(
    private val request: AIGCInitImgRequest,
    private val scope: CoroutineScope
) : FlowCollector<Resource2<AIGCInitImgResult>> {
    override suspend fun emit(value: Resource2<AIGCInitImgResult>) {
        when (value) {
            is Resource2.Failure -> {
                // Elapsed time is counted from AIGCRepo.getSessionTime(), so a session started at 1000
                // ms that fails at 4500 ms reports 3500.
                AIGCRepo.reportFetchStage(
                    "pag_generate", value.code, System.currentTimeMillis() - AIGCRepo.getSessionTime(), mapOf(
                        "id" to request.checkId,
                        "code" to value.code,
                        "message" to (value.message),
                    )
                )
                AIGCRepo.statusData.value = Triple("failure", AIGCRepo.progress, value)
                AIGCRepo.finishTask()
            }
            Resource2.Loading -> {
                AIGCRepo.statusData.value = Triple("loading", AIGCRepo.progress, null)
            }
            is Resource2.Success -> {
                val pagTemplate = value.data.templateInfo
                AIGCRepo.reportFetchWithId(
                    value.data.aigcInitId,
                    "requestAIGCImage",
                    value.data.templateInfo?.toJson()
                )
                // A null id and an empty id are both rejected with code 1002. The early return
                // keeps the template from being stored or polled.
                if (value.data.aigcInitId.isNullOrEmpty()) {
                    AIGCRepo.reportFetchStage(
                        "pag_generate",
                        1002,
                        System.currentTimeMillis() - AIGCRepo.getSessionTime(),
                        mapOf(
                            "id" to request.checkId,
                            "message" to ("aigcInitId is null")
                        )
                    )
                    AIGCRepo.statusData.value = Triple("failure", AIGCRepo.progress, null)
                    AIGCRepo.finishTask()
                    return
                }
                val aigcPagTemplate = AIGCPagTemplate()
                aigcPagTemplate.pagTemplate = pagTemplate
                aigcPagTemplate.aigcInitId = value.data.aigcInitId
                aigcPagTemplate.status = "loading"
                // Progress starts at 5 with a target of 30. It is raised to 30 only after the
                // loading state is published and the template is stored.
                AIGCRepo.progress = 5
                AIGCRepo.doneProgress = 30
                AIGCRepo.statusData.value = Triple("loading", AIGCRepo.progress, null)
                AIGCRepo.storePag(aigcPagTemplate, false, true)
                AIGCRepo.progress = 30
                AIGCRepo.startDownloadAndPolling(
                    scope = scope,
                    aigcInitId = value.data.aigcInitId,
                    pagTemplate = aigcPagTemplate
                )
            }
            else -> {}
        }
    }
}
