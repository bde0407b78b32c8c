/*
 * Handles the engine's native-space message. It posts UI setup to the main thread, then
 * immediately records readiness and forwards the message to the engine script.
 */
package com.beldanex.fans.biz.tab3

import com.alibaba.fastjson.JSONObject
import com.beldanex.fans.foundation.logger.SpmTracker

class GalleryNativeSpaceCallback(private val fragment: FansEngineFragment): (String, String, JSONObject) -> Unit {
    override fun invoke(type: String, method: String, data: JSONObject) {
        // Only this block is posted. The two calls after it run on the calling thread and may run
        // before it does.
        fragment.runOnUiThread(Runnable {
            val layer = fragment.mainCoverView
            layer.mode = 3
            SpmTracker.markPageSpm(fragment.view, "a2811.b57393")
            SpmTracker.reportPageSpm(fragment.view, "a2811.b57393")
            fragment.loadPending = false
            // Allowing the half sheet is what lets GalleryHalfToFullAction expand it.
            fragment.peekSheet.canShowHalfSheet = true
            fragment.showLoadingDialog(fragment.requireContext(), true)
        })
        fragment.ready = data.containsKey("space")
        fragment.invokeEngineScript(type, method, data.toJSONString())
    }
}
