/*
 * Handles gallery mode messages from the engine: it clears the pending-load flag, logs, and
 * forwards the message to the engine script unchanged.
 */
package com.beldanex.fans.biz.tab3

import com.alibaba.fastjson.JSONObject
import com.beldanex.fans.util.logDebug

class GalleryModeCallback(private val fragment: FansEngineFragment): (String, String, JSONObject) -> Unit {
    override fun invoke(type: String, method: String, data: JSONObject) {
        fragment.loadPending = false
        com.beldanex.fans.util.logDebug( "tab3_ornament","From native -- $method " + " mode: ${fragment.mainCoverView.mode}" + "  data: ${data.toJSONString()}")
        // Matches only the string "true". A Boolean true under that key does not equal the string,
        // so the mode stays as it is.
        if (method == "UnloadObj" && "true" == data["isChangedToPreviewMode"]) {
            fragment.mainCoverView.mode = 3
        }
        // Ready only when the data has a "space" key.
        fragment.ready = data.containsKey("space")
        fragment.invokeEngineScript(type, method, data.toJSONString())
    }
}
