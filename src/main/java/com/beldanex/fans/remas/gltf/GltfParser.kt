/*
 * Reads the external files a glTF (JSON) model names: the URI of its first buffer and the URIs of
 * its images, a relative URI resolved against the glTF's own URL. Only http(s) URIs are returned;
 * embedded data URIs need no download.
 */
package com.beldanex.fans.remas.gltf

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import java.io.File
import java.net.URI

object GltfParser {
    @JvmStatic
    fun canParse(path: String): Boolean {
        val file = File(path)
        if (!file.isFile || file.length() == 0L) return false
        return runCatching { file.bufferedReader().use { it.read() } == '{'.code }.getOrDefault(false)
    }

    @JvmStatic
    fun parse(path: String, gltfUrl: String): Pair<String?, List<String>> {
        val json = runCatching { JSON.parseObject(File(path).readText()) }.getOrNull() ?: return null to emptyList()
        val binUrl = json.getJSONArray("buffers")?.getJSONObject(0)?.uriIfRemote(gltfUrl)
        val images = json.getJSONArray("images")?.mapNotNull { (it as? JSONObject)?.uriIfRemote(gltfUrl) } ?: emptyList()
        return binUrl to images
    }

    private fun JSONObject.uriIfRemote(gltfUrl: String): String? {
        val uri = runCatching { URI(gltfUrl).resolve(getString("uri") ?: return null).toString() }.getOrNull() ?: return null
        return if (uri.startsWith("http://") || uri.startsWith("https://")) uri else null
    }
}
