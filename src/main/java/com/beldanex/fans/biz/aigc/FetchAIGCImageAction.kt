/*
 * Starts an image generation run. It clears AIGCRepo state, sets doneProgress to 5 and starts the
 * timer and observation. It then requests the image through FlowRequest and passes every emitted
 * result to ImageResultCollector with the same scope.
 */
package com.beldanex.fans.biz.aigc

import com.beldanex.fans.util.FlowRequest
import kotlinx.coroutines.CoroutineScope

class FetchAIGCImageAction(
    private val request: AIGCInitImgRequest
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        AIGCRepo.resetState()

        AIGCRepo.doneProgress = 5
        AIGCRepo.timerAndObserve()
        FlowRequest.request(
            IAIGCImageService::class.java,
            { FetchAIGCImageQuery(request)(this)!! }
        ).collect(ImageResultCollector(request, scope))
    }
}
