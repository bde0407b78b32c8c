/*
 * A sink for the engine library's logs and statistics: events, SPM clicks and exposures, error and
 * debug lines. LogHub hands everything it receives to each registered sink.
 */
package com.beldanex.siref

interface StatisticsLogger {
    fun event(logId: String, bizType: String?, extra: Map<String, String>?)

    fun spmClick(spmId: String, extra: String?, params: Map<String, String>?)

    fun spmExpose(spmId: String, extra: String?, params: Map<String, String>?)

    fun error(tag: String, msg: String)

    fun debug(tag: String, msg: String)
}
