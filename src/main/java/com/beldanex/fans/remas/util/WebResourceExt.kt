/*
 * Reads a web resource's body as UTF-8 text; null when there is no response or no body.
 */
package com.beldanex.fans.remas.util

import android.webkit.WebResourceResponse

fun WebResourceResponse?.readString(): String? {
    val stream = this?.data ?: return null
    return stream.use { it.readBytes().toString(Charsets.UTF_8) }
}
