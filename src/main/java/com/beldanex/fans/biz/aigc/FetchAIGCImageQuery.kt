/*
 * Adapter handed to FlowRequest that calls requestAIGCImage with the stored request; a null
 * service yields a null result.
 */
package com.beldanex.fans.biz.aigc

class FetchAIGCImageQuery(
    private val request: AIGCInitImgRequest
) : (IAIGCImageService?) -> AIGCInitImgResult? {
    override fun invoke(service: IAIGCImageService?): AIGCInitImgResult? {
        return service?.requestAIGCImage(request)
    }
}
