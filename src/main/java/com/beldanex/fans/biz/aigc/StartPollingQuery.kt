/*
 * Builds a query request for one aigcInitId and sends it, returning null when the service is null.
 */
package com.beldanex.fans.biz.aigc

internal class StartPollingQuery(private val aigcInitId: String) {
    operator fun invoke(service: IAIGCImageService?): AIGCImageQueryResult? {
        return service?.queryAiGcImg(
            AIGCImageQueryRequest().apply {
                this.aigcInitId = this@StartPollingQuery.aigcInitId
            })
    }
}
