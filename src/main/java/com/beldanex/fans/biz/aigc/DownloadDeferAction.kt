/*
 * Downloads a template's resources and reports the resource_download stage with the elapsed time;
 * on success it stores the template, and on failure it also posts a failure status and notifies
 * the repo.
 */
package com.beldanex.fans.biz.aigc

import com.beldanex.fans.biz.aigc.meta.AIGCPagTemplate

internal class DownloadDeferAction(private val aigcPagTemplate: AIGCPagTemplate) {
    suspend fun run() {
        val startTs = System.currentTimeMillis()
        val download = AIGCPagTemplate.downloadResources(aigcPagTemplate)
        // A null result means the download failed; on success the returned template is stored, not
        // the input.
        if (download != null) {
            // 存储下载成功的模板
            AIGCRepo.instance.reportFetchStage(
                stage = "resource_download",
                code = 0,
                cost = System.currentTimeMillis() - startTs,
                extra = mapOf("id" to download.aigcInitId)
            )
            AIGCRepo.instance.storePag(download, true, true)
        } else {
            AIGCRepo.instance.reportFetchStage(
                stage = "resource_download",
                code = 1002,
                cost = System.currentTimeMillis() - startTs,
                extra = mapOf("id" to aigcPagTemplate.aigcInitId, "message" to "download failed")
            )
            AIGCRepo.statusData.postValue(
                Triple(
                    "failure",
                    AIGCRepo.progress,
                    null
                )
            )
            // The status is set before storing so that the saved copy records the failure.
            aigcPagTemplate.status = "failure"
            AIGCRepo.instance.storePag(aigcPagTemplate, false, true)
            AIGCRepo.finishTask()
        }
    }
}
