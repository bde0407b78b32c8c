/*
 * Splits a sync message into its parts. msgData holds a JSON array of objects with "key", "type"
 * and "content"; a plain string element is a part with content only. Returns null when msgData is
 * missing or no JSON array, so FansSync leaves such a message unacknowledged.
 */
package com.beldanex.fans.foundation.sync

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.rome.longlinkservice.syncmodel.SyncMessage

object SyncMessageParser {

    @JvmStatic
    fun parse(message: SyncMessage): List<SyncMessage2>? {
        val array = try {
            JSON.parse(message.msgData ?: return null) as? JSONArray
        } catch (e: Exception) {
            null
        } ?: return null
        return array.map { item ->
            if (item is JSONObject) {
                SyncMessage2(message.biz, message.id, item.getString("key"), item.getString("type"), item.getString("content"))
            } else {
                SyncMessage2(message.biz, message.id, null, null, item?.toString())
            }
        }
    }
}
