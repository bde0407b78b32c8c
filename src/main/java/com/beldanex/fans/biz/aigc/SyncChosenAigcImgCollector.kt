/*
 * Handles the states emitted by the chosen-image sync request. A successful response whose success
 * flag is true saves the chosen image on the main thread and reports code 0. A response with the
 * flag false reports 1001, and a failure reports 1002.
 */
package com.beldanex.fans.biz.aigc

import com.beldanex.fans.biz.aigc.meta.ImgInfo
import com.beldanex.fans.util.Resource2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

class SyncChosenAigcImgCollector(
    private val model: AIGCViewModel,
    private val info: ImgInfo
) : FlowCollector<Resource2<AIGCSyncChosenImgResult>> {
    override suspend fun emit(value: Resource2<AIGCSyncChosenImgResult>) {
        collectResult(value)
    }

    private suspend fun collectResult(result: Resource2<AIGCSyncChosenImgResult>) {
        when (result) {
            // Loading is ignored, so only final states are reported.
            Resource2.Loading -> {

            }

            is Resource2.Failure -> {
                AIGCRepo.reportResult("sync_chosen_aigc_img", 1002, 0L)
            }

            is Resource2.Success -> {
                if (result.data.success) {
                    // saveChosenImage runs on Dispatchers.Main, and the success report is sent
                    // only after it returns.
                    withContext(Dispatchers.Main) {
                        syncChosenAigcImgWork(model, info)
                    }
                    AIGCRepo.reportResult("sync_chosen_aigc_img", 0, 0L)
                } else {
                    AIGCRepo.reportResult("sync_chosen_aigc_img", 1001, 0L)
                }
            }
        }
    }
}
