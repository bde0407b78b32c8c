/*
 * Parses JSON text into a kotlinx JSON object; text that is not an object gives an empty one.
 */
package com.beldanex.gaia.utils

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

object JsonParser {
    @JvmStatic
    fun parseObject(text: String): JsonObject {
        return runCatching { Json.parseToJsonElement(text) as? JsonObject }.getOrNull() ?: JsonObject(emptyMap())
    }
}
