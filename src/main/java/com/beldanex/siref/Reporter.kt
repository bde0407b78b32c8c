/*
 * Reports the engine's running time: report gets the seconds since the last successful report and
 * answers when the next one is due (see EngineReporter).
 */
package com.beldanex.siref

interface Reporter {
    fun report(seconds: Int): Result

    interface Result {
        fun nextIntervalSeconds(): Int
    }
}
