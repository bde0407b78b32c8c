/*
 * runSafely runs a block and turns any exception into null; reportEvent sends one event with its
 * parameters as text through the app's event tracking.
 */
package com.beldanex.fans.util

fun <T> runSafely(block: () -> T?): T? {
    return try {
        block()
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

fun reportEvent(event: String, params: Map<String, Any?>) {
    trackEventVarargs(event, params.mapValues { it.value.toString() })
}
