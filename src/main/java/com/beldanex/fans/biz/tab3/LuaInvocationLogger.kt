package com.beldanex.fans.biz.tab3

import com.alibaba.fastjson.JSONObject
import com.beldanex.fans.util.logDebug

/**
 * Three-argument callback taking prop name, action and asset JSON; all three are ignored.
 */
object LuaInvocationLogger : (String, String, JSONObject) -> Unit {
    override fun invoke(propName: String, action: String, asset: JSONObject) {
        // Fixed message, so the log never shows which prop or action was invoked.
        logDebug("tab3_ornament", "MetaGalleryDecorator lamLuaInvocation")
    }
}
