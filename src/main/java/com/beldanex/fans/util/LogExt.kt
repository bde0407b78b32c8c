/*
 * Short debug logging of a message: "text".d() writes it to the trace logger.
 */
package com.beldanex.fans.util

fun String?.d(tag: String = "Fans") {
    logDebug(tag, this)
}
