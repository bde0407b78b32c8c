/*
 * The AR capture engine's running-time reporter: each report is a "siref" heartbeat event of the
 * AR scene (with the previewed scene id) and asks for the next one in a minute.
 */
package com.beldanex.fans.biz.tab3

import com.beldanex.siref.LogHub
import com.beldanex.siref.Reporter
import config.RuleConfigStore

class ArReporterFactory(private val store: RuleConfigStore) : Reporter {
    override fun report(seconds: Int): Reporter.Result {
        LogHub.statistics().event(
            "siref",
            store.arSceneType(),
            mapOf("type" to "heartbeat", "tc" to "$seconds", "previewId" to store.previewId)
        )
        return object : Reporter.Result {
            override fun nextIntervalSeconds(): Int = 60
        }
    }
}
