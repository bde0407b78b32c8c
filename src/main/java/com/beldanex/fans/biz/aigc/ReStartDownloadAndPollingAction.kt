/*
 * Restarts generation for an existing template: progress is reset to 30 with a done target of 40,
 * a loading status is posted, and the timer starts before download and polling.
 */
package com.beldanex.fans.biz.aigc

import com.beldanex.fans.biz.aigc.meta.AIGCPagTemplate

internal class ReStartDownloadAndPollingAction(private val pagTemplate: AIGCPagTemplate) {
    suspend fun run() {
        AIGCRepo.progress = 30
        AIGCRepo.doneProgress = 40
        AIGCRepo.statusData.postValue(
            Triple(
                "loading",
                AIGCRepo.progress,
                null
            )
        )
        val aigcRepo = AIGCRepo.instance

        aigcRepo.timerAndObserve()
        // Requires AIGCRepo.instance.scope to be set, because the !! throws otherwise.
        aigcRepo.startDownloadAndPolling(
            scope = aigcRepo.scope!!,
            aigcInitId = pagTemplate.aigcInitId,
            pagTemplate = pagTemplate
        )
    }
}
