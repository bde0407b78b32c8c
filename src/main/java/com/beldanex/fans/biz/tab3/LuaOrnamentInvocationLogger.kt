/*
 * Same shape as the other Lua callback: it ignores its arguments and only writes one fixed debug
 * line.
 */
package com.beldanex.fans.biz.tab3

import com.alibaba.fastjson.JSONObject
import com.beldanex.fans.util.logDebug

object LuaOrnamentInvocationLogger : (String, String, JSONObject) -> Unit {
    override fun invoke(propName: String, action: String, asset: JSONObject) {
        logDebug("tab3_ornament", "MetaGalleryDecorator lamLuaInvocation")
    }
}
