/*
 * The AR viewer's loaded config as the JSON its "NativeMessage" module answers with.
 */
package com.beldanex.fans.biz.argallery

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject

object ArEngineUtils {

    fun toJson(config: ArResourceLoader.Config): JSONObject = JSON.toJSON(config) as JSONObject
}
