/*
 * Reads of kotlinx JSON objects that give null instead of throwing; a map of plain values as a JSON
 * object (each value as its text) and back as text.
 */
package com.beldanex.gaia.utils

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonNull

object JsonUtils {
    @JvmStatic
    fun getJsonObject(json: JsonObject?, key: String): JsonObject? = json?.get(key) as? JsonObject

    @JvmStatic
    fun getString(json: JsonObject?, key: String): String? = (json?.get(key) as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content

    @JvmStatic
    fun toJsonObject(map: Map<String, Any?>): JsonObject =
        JsonObject(map.mapValues { (_, value) -> value?.let { JsonPrimitive(it.toString()) } ?: JsonNull })

    @JvmStatic
    fun toJsonString(json: JsonObject): String = json.toString()
}
