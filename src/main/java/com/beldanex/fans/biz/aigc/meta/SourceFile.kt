/*
 * SourceFile is one replaceable template slot. Index picks the layer, type picks the replacement,
 * usage names the slot, and fileId links download results.
 */
package com.beldanex.fans.biz.aigc.meta

import androidx.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

@Keep
class SourceFile {
    @JSONField(name = "index")
    var index: Int? = null

    @JSONField(name = "type")
    var type: String? = null

    @JSONField(name = "url")
    var url: String? = null

    @JSONField(name = "usage")
    var usage: String? = null

    @JSONField(name = "fileId")
    var fileId: String? = null

    @JSONField(name = "text")
    var text: String? = null
}
