/*
 * fastjson-mapped root holding the list of backpack actions, which stays null when the key is
 * absent.
 */
package com.beldanex.fans.nebula.jsapi

import com.alibaba.fastjson.annotation.JSONField

class BackPackBean {
    @JSONField(name = "actions")
    var actions: List<BackPackAction>? = null
}
