/*
 * Builds the sync request for a content id and image, then passes every emitted state to
 * SyncChosenAigcImgCollector.
 */
package com.beldanex.fans.biz.aigc

import com.beldanex.fans.biz.aigc.meta.ImgInfo
import com.beldanex.fans.util.FlowRequest

suspend fun syncChosenAigcImg(
    contentId: String?,
    imgInfo: ImgInfo,
    model: AIGCViewModel
) {
    val flow =
        FlowRequest.request(IAIGCImageService::class.java, { SyncChosenImgService(contentId, imgInfo)(this)!! })
    flow.collect(SyncChosenAigcImgCollector(model, imgInfo))
}
