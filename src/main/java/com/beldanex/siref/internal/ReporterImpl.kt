/*
 * The default running-time reporter: sends the seconds as a "siref" heartbeat event and asks for
 * the next report in a minute.
 */
package com.beldanex.siref.internal

import com.beldanex.siref.LogHub
import com.beldanex.siref.Reporter

class ReporterImpl : Reporter {
    override fun report(seconds: Int): Reporter.Result {
        LogHub.statistics().event("siref", null, mapOf("type" to "heartbeat", "tc" to "$seconds"))
        return object : Reporter.Result {
            override fun nextIntervalSeconds(): Int = 60
        }
    }
}
