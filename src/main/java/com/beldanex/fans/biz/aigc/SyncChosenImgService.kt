/*
 * Builds a request from contentId and imgInfo's fileId and passes it to the service; a null
 * service skips the request and returns null, and a null imgInfo sends a null fileId.
 */
package com.beldanex.fans.biz.aigc

import com.beldanex.fans.biz.aigc.meta.ImgInfo

class SyncChosenImgService(
    private val contentId: String?,
    private val imgInfo: ImgInfo?
) : (IAIGCImageService?) -> AIGCSyncChosenImgResult? {
    override fun invoke(service: IAIGCImageService?): AIGCSyncChosenImgResult? {
        return service?.syncAiGcChosenImg(
            AIGCSyncChosenImgRequest().apply {
                this.contentId = this@SyncChosenImgService.contentId
                this.fileId = imgInfo?.fileId
            }
        )
    }
}
