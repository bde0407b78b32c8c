/*
 * Reruns only the resource download for a template. Progress and its target both jump to 95, and a
 * loading status is published. The timer and observation restart before the download runs with the
 * flag true.
 */
package com.beldanex.fans.biz.aigc

import com.beldanex.fans.biz.aigc.meta.AIGCPagTemplate
import kotlinx.coroutines.CoroutineScope

class ReDownloadResourceAction(
    private val aigcPagTemplate: AIGCPagTemplate?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        AIGCRepo.progress = 95
        AIGCRepo.doneProgress = 95
        AIGCRepo.statusData.value = Triple("loading", AIGCRepo.progress, null)
        AIGCRepo.timerAndObserve()
        AIGCRepo.justDownloadResource(aigcPagTemplate ?: return, true)
    }
}
