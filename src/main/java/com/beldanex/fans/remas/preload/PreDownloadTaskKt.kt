/*
 * Turns one rule JSON into tasks. action, network, ruleId, scene and priority are read once from
 * the top level and copied into every task. Per-resource fields come from each element of
 * resourceList, or from the top-level object itself when that key is absent. The JVM name keeps
 * the facade class PreDownloadTaskKt.
 */
@file:JvmName("PreDownloadTaskKt")

package com.beldanex.fans.remas.preload

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject

fun parseTasks(jsonStr: String): List<PreDownloadTask> {
    val list = ArrayList<PreDownloadTask>()
    // Malformed input throws here and is not caught in this function.
    val json = JSON.parseObject(jsonStr)

    val action = json.getString("action")
    val network = json.getString("network")
    val ruleId = json.getString("ruleId")
    val scene = json.getString("scene")
    val priority = json.getIntValue("priority").toLong()

    fun parseTask(jo: JSONObject): PreDownloadTask {
        return PreDownloadTask().also {
            it.action = action
            it.network = network
            it.ruleId = ruleId
            it.scene = scene
            it.priority = priority
            it.resourceId = jo.getString("resourceId")
            it.resourceUrl = jo.getString("resourceUrl")
            it.resourceMd5 = jo.getString("resourceMd5")
            // A missing expireTimestamp yields 0, which means the task never expires.
            it.expiredTime = jo.getLongValue("expireTimestamp")
            it.resourceType = jo.getString("fileType")
        }
    }

    if (json.containsKey("resourceList")) {
        val jarr = json.getJSONArray("resourceList")
        val size = jarr.size
        for (i in 0 until size) {
            val jo = jarr.getJSONObject(i)
            list.add(parseTask(jo))
        }
    } else {
        list.add(parseTask(json))
    }

    return list
}
