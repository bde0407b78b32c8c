/*
 * Reports how long the space took from its creation to its first ready scene.
 */
package com.beldanex.fans.biz.tab3

import com.mpaas.mas.adapter.api.MPLogger

object LoadTimeReporter {
    fun report(durationMs: Long) {
        MPLogger.event("uxr.gallery.loadTime", mapOf("duration" to durationMs.toString()))
    }
}
