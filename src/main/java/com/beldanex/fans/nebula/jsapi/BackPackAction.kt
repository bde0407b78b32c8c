/*
 * fastjson-mapped action entry holding a type string, an optional item prop, and content.
 */
package com.beldanex.fans.nebula.jsapi

import com.alibaba.fastjson.annotation.JSONField

class BackPackAction {
    @JSONField(name = "type")
    var type: String? = null

    @JSONField(name = "prop")
    var prop: BackPackProp? = null

    @JSONField(name = "content")
    var content: String? = null
}
