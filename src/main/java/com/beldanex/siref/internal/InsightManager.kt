/*
 * The AR (insight) side of the engine process. It keeps the keys and config directory that the
 * host sent; the AR SDK is not part of this build, so the engine's InsightARManager requests are
 * answered through the callback as unavailable (errorCode 2), and other messages are not taken.
 */
package com.beldanex.siref.internal

import android.content.Context
import com.alibaba.fastjson.JSONObject
import com.beldanex.siref.LogHub

class InsightManager(private val callback: (type: String, name: String, msg: String) -> Unit) {
    private var key1 = ""
    private var key2 = ""
    private var configDir = ""

    fun init(context: Context, key1: String?, key2: String?, configDir: String) {
        this.key1 = key1 ?: ""
        this.key2 = key2 ?: ""
        this.configDir = configDir
        LogHub.log("UnityEngineTag", "insight init, configDir=$configDir")
    }

    fun reload(configDir: String) {
        this.configDir = configDir
    }

    fun tryHandle(type: String, method: String, data: String): Boolean {
        if (type != "InsightARManager") return false
        val reply = JSONObject()
        reply["type"] = "NativeMessageManager"
        reply["method"] = "On$method"
        reply["data"] = JSONObject().fluentPut("errorCode", 2).fluentPut("errorMessage", "AR unavailable").toJSONString()
        callback("LuaManager", "OnNativeMessage", reply.toJSONString())
        return true
    }
}
