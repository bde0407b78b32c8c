/*
 * Installs a log handler on the shared MessageCallback the first time the object is accessed. The
 * handler passes each event to MPLogger, with its JSON params turned into a string map, and also
 * records the raw params in FilterGroup for "Nighthawk" events while FilterGroup is enabled.
 */
package com.beldanex.fans.basic.inject

import com.alibaba.fastjson.JSON
import com.beldanex.fans.util.logDebug
import com.mpaas.mas.adapter.api.MPLogger
import bridge.MessageCallback
import tracking.FilterGroup

/**
 * 注入日志回调的实现
 */
object LogInjector {

    init {
        MessageCallback.instance.setLogHandler { biz, event, params ->
            if (event == "Nighthawk" && FilterGroup.isEnabled()) {
                FilterGroup.record(params)
            }
            // 解析失败时仍上报已解析出的部分参数
            val map = mutableMapOf<String, String>()
            // A non-string value throws inside forEach, so entries visited before it stay in the
            // map and later ones are dropped.
            runCatching {
                JSON.parseObject(params).forEach { key, value ->
                    map[key] = value as String
                }
            }.exceptionOrNull()?.let {
                logDebug("String2Map", "error:${it.message}")
            }
            MPLogger.event(event, biz, map)
        }
    }
}
