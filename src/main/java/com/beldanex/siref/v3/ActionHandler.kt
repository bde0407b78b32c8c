/*
 * An engine-to-app command, registered under its action name with EngineManager3.registerAction.
 */
package com.beldanex.siref.v3

import com.alibaba.fastjson.JSONObject

interface ActionHandler {
    fun handle(action: String, data: JSONObject, callback: ActionCallback)
}
