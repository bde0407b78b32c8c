/*
 * Answers a JS-bridge query on whether free storage is enough for each requested scene. Per-scene
 * limits come from the app_available_storages config, parsed into storageLimits on first lookup
 * and kept for the handler's lifetime, and each scene's limit is compared with the current free
 * storage to give an enable flag.
 */
package com.beldanex.fans.nebula.jsapi

import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.h5container.api.H5BridgeContext
import com.alipay.mobile.h5container.api.H5Event
import com.beldanex.fans.basic.util.StorageUtils
import com.beldanex.fans.nebula.JsApiHandler
import com.beldanex.fans.util.ConfigUtil

class CheckStorageStatusHandler : JsApiHandler {
    /**
     * Null until the first lookup; afterwards holds only well-formed pairs, with null where the
     * limit was not a number.
     */
    private var storageLimits: MutableMap<String, Int?>? = null

    // Parses "scene:limit" pairs separated by commas from the config
    fun loadStorages() {
        // Set before parsing, so a missing config leaves an empty map and later lookups do not
        // reload.
        storageLimits = mutableMapOf()
        val config = ConfigUtil.getConfig("app_available_storages", null)
        config?.split(",")?.forEach {
            val split = it.split(":")
            // Example: "video:500,bad,img:x" gives video→500 and img→null, while "bad" is dropped.
            if (split.size == 2) {
                storageLimits?.set(split[0], split[1].toIntOrNull())
            }
        }
    }

    private fun getStorageLimit(scene: String?): Int? {
        if (scene == null) return null
        if (storageLimits == null) loadStorages()
        return storageLimits?.get(scene)
    }

    override fun handleEvent(event: H5Event?, context: H5BridgeContext?): Boolean =
        EventGate.handle(event, context) {
            val scenes = event?.param?.getJSONArray("scenes")
            if (scenes == null || scenes.isEmpty()) {
                JsApiResponder.fail(context)
            } else {
                val data = JSONObject()
                val freeStorage = StorageUtils.getAvailableSpaceMb(true)
                data["freeStorage"] = freeStorage
                for (i in 0 until scenes.size) {
                    val scene = scenes.getString(i)
                    if (!scene.isNullOrEmpty()) {
                        val status = JSONObject()
                        // Unknown scenes and unparseable limits fall back to 0, so they come out
                        // enabled.
                        val limit = getStorageLimit(scene) ?: 0
                        // Example: limit 500 with 300 free gives false; with 0 free it gives true.
                        status["enable"] = freeStorage <= 0 || freeStorage >= limit
                        data[scene] = status
                    }
                }
                JsApiResponder.success(context, data)
            }
            true
        }
}
