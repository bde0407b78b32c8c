/*
 * Describes a named native library with optional 32-bit and 64-bit file entries, plus tags.
 */
package com.beldanex.base.dyso.model

import com.alibaba.fastjson.annotation.JSONField

class SoInfo {
    @JSONField(name = "abi32")
    var abi32: SoFileInfo? = null

    @JSONField(name = "abi64")
    var abi64: SoFileInfo? = null

    @JSONField(name = "tags")
    var tags: List<String>? = null

    @JSONField(name = "name")
    var name = ""
}
