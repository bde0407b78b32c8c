/*
 * Stage reports of the Nighthawk engine, sent as analytics events (info, warning, error).
 */
package com.beldanex.devicescore

import com.beldanex.fans.foundation.storage.KvStorage
import com.mpaas.mas.adapter.api.MPLogger

object NighthawkLogger {
    @JvmStatic
    fun log(params: Map<String, String>) {
        MPLogger.event("nighthawk_info", "fensili", params)
    }

    @JvmStatic
    fun warn(tag: String, params: Map<String, String>) {
        // Adds the tag into a new map; a "tag" key already in params is replaced by the argument.
        MPLogger.event("nighthawk_warn", "fensili", params + ("tag" to tag))
    }

    @JvmStatic
    fun error(params: Map<String, String>) {
        MPLogger.event("nighthawk_error", "fensili", params)
    }

    /**
     * Every read and write below goes through the KvStorage instance of this name.
     */
    private const val STORE = "device_score"

    @JvmStatic
    fun reportError(event: String, params: Map<String, String>) {
        MPLogger.event(event, "fensili", params)
    }

    /** A stored metric value, turned by transform; null when none is stored. */
    fun <T> read(key: String, transform: (String) -> T?): T? =
        KvStorage.getInstance(STORE).getString(key)?.let(transform)

    /**
     * Stored as decimal text; read it back with read(name) { it.toLongOrNull() }.
     */
    fun recordValue(name: String, value: Long) {
        KvStorage.getInstance(STORE).putString(name, value.toString())
    }

    /**
     * A stored value that is not an integer gives null, the same as no value.
     */
    fun readScore(): Int? = read("score") { it.toIntOrNull() }

    /**
     * Matches enum names exactly: "HIGH" gives HIGH, while "high", an unknown name or nothing
     * stored gives UNINITIALIZED.
     */
    fun readLevel(): DeviceLevel =
        read("level") { name -> DeviceLevel.values().firstOrNull { it.name == name } } ?: DeviceLevel.UNINITIALIZED

    fun recordLevel(score: Int, level: DeviceLevel) {
        KvStorage.getInstance(STORE).putString("score", score.toString())
        KvStorage.getInstance(STORE).putString("level", level.name)
    }

    /**
     * Stores nothing; it only sends the four values as one info event through log.
     */
    fun recordDetails(score: Int, level: DeviceLevel, scores: String, values: String) {
        log(mapOf("score" to score.toString(), "level" to level.name, "scores" to scores, "values" to values))
    }
}
