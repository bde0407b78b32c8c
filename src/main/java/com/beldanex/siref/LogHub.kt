/*
 * The engine library's one log and statistics hub. The host app registers its own sink (register)
 * and the engine process adds one that sends logs back to the host (addStatisticsLogger); every
 * line and event goes to all sinks, or to logcat while none is registered. `logger` offers the same
 * calls as an object, `logger()`/`statistics()` the event side alone.
 */
package com.beldanex.siref

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

object LogHub {
    private val sinks = CopyOnWriteArrayList<StatisticsLogger>()

    /** Events of the engine library; each goes to every sink. */
    class Events internal constructor() {
        fun event(logId: String?, bizType: String?, extra: Map<String, String>?) {
            if (logId.isNullOrEmpty()) return
            if (sinks.isEmpty()) Log.i("LogHub", "event $logId $bizType $extra")
            sinks.forEach { it.event(logId, bizType, extra) }
        }
    }

    private val events = Events()

    class Logger internal constructor() {
        fun debug(tag: String, msg: String?) = LogHub.log(tag, msg)

        fun info(tag: String, msg: String?) = LogHub.info(tag, msg)

        fun log(tag: String, msg: String?) = LogHub.log(tag, msg)

        fun error(tag: String, msg: String?) = LogHub.error(tag, msg)

        fun analytics(): Events = events

        fun tracker(): Events = events

        fun shouldLogScript(type: String?, method: String, data: String?): Boolean = isLoggable(type, method, data)
    }

    val logger = Logger()

    fun logger(): Events = events

    fun statistics(): Events = events

    /** Registers the host's sink once; registering a second sink of the same class replaces the first. */
    fun register(sink: StatisticsLogger) {
        sinks.removeAll { it.javaClass == sink.javaClass }
        sinks.add(sink)
    }

    fun addStatisticsLogger(sink: StatisticsLogger) {
        if (!sinks.contains(sink)) sinks.add(sink)
    }

    fun info(tag: String, msg: String?) = log(tag, msg)

    fun log(tag: String, msg: String?) {
        if (sinks.isEmpty()) Log.d(tag, msg ?: "")
        sinks.forEach { it.debug(tag, msg ?: "") }
    }

    fun warn(tag: String, msg: String?) = error(tag, msg)

    fun error(tag: String, msg: String?) {
        if (sinks.isEmpty()) Log.e(tag, msg ?: "")
        sinks.forEach { it.error(tag, msg ?: "") }
    }

    /**
     * Script traffic is logged except the engine's own log lines, which arrive as messages of type
     * DebugLog/ErrorLog/UnityLog and are logged where they are handled.
     */
    fun isLoggable(type: String?, method: String, data: String?): Boolean =
        type != "DebugLog" && type != "ErrorLog" && type != "UnityLog"
}
