/*
 * Reads of kotlinx JSON objects that give null instead of throwing.
 */
package com.beldanex.gaia.utils

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

object JsonUtils {
    @JvmStatic
    fun getJsonObject(json: JsonObject?, key: String): JsonObject? = json?.get(key) as? JsonObject

    @JvmStatic
    fun getString(json: JsonObject?, key: String): String? = (json?.get(key) as? JsonPrimitive)?.content
}
