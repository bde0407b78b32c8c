/*
 * Reads and writes the key/value entries (eTag, longUnused) kept in an asset's extra column as a
 * JSON object; write keeps the entries already there.
 */
package com.jaltenia.remas.cache.disk.db

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal object AssetExtra {
    private fun parse(extra: String): Map<String, String> = runCatching {
        Json.parseToJsonElement(extra).jsonObject.mapValues { it.value.jsonPrimitive.content }
    }.getOrDefault(emptyMap())

    fun write(extra: String, keyValue: Map<String, String>): String =
        JsonObject((parse(extra) + keyValue).mapValues { JsonPrimitive(it.value) }).toString()

    fun read(extra: String, key: String): String? = parse(extra)[key]
}
