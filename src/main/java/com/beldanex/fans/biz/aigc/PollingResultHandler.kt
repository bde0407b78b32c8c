/*
 * Applies a finished poll result to a template by copying its cover, content and source fields,
 * marking it loaded and storing it. It then waits for the resource download before setting
 * progress to 95 and completing.
 */
package com.beldanex.fans.biz.aigc

import com.beldanex.fans.biz.aigc.meta.AIGCPagTemplate
import com.beldanex.fans.biz.aigc.meta.PagTemplate
import kotlinx.coroutines.Deferred

/**
 * 处理轮询结果
 */
internal class PollingResultHandler(
    private val result: AIGCImageQueryResult,
    private val aigcPagTemplate: AIGCPagTemplate,
    private val downloadDefer: Deferred<Unit>
) {
    suspend fun run() {
        result.also { r ->
            val imgInfo = r.imgInfos
            aigcPagTemplate.pagTemplate?.apply {
                coverUrl = r.coverUrl
            }
            aigcPagTemplate.coverUrl = r.coverUrl

            // For VIDEO content the cover doubles as the synthesis image; otherwise the source url
            // is used, which may be null.
            aigcPagTemplate.synthesisImageUrl = if ("VIDEO" == r.contentType) r.coverUrl else r.source?.url
            PagTemplate.applySourceFile(r.source, aigcPagTemplate.pagTemplate)

            aigcPagTemplate.status = "loaded"
            aigcPagTemplate.contentType = r.contentType
            aigcPagTemplate.contentId = r.contentId
            aigcPagTemplate.videoUrl = r.videoUrl
            aigcPagTemplate.imgInfos = imgInfo?.toMutableList()
            aigcPagTemplate.source = r.source
            AIGCRepo.instance.storePag(aigcPagTemplate, false, true)
        }
        // Completion waits for the download job to finish; if that job threw, await rethrows and
        // completion is skipped.
        downloadDefer.await()
        AIGCRepo.progress = 95
        AIGCRepo.instance.completeTemplate(aigcPagTemplate)
    }
}
