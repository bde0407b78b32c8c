/*
 * Records how long a user waited on the space's loading before quitting it.
 */
package com.beldanex.fans.biz.tab3

import com.mpaas.mas.adapter.api.MPLogger

class SceneTimer private constructor() {
    fun record(durationMs: Long) {
        MPLogger.event("uxr.gallery.quitWhileLoading", mapOf("duration" to durationMs.toString()))
    }

    companion object {
        val instance = SceneTimer()
    }
}
