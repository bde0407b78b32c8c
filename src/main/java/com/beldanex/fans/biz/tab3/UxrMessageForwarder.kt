/*
 * Callback that passes each JSON message it receives, unchanged, to the gallery store.
 */
package com.beldanex.fans.biz.tab3

import com.alibaba.fastjson.JSONObject

class UxrMessageForwarder(private val fragment: FansEngineFragment) : (JSONObject) -> Unit {
    override fun invoke(message: JSONObject) {
        fragment.galleryStore.handleMessage(message)
    }
}
