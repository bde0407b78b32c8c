/*
 * Holds one native library file's size, md5 and url, mapped from JSON.
 */
package com.beldanex.base.dyso.model

import com.alibaba.fastjson.annotation.JSONField

class SoFileInfo {
    @JSONField(name = "size")
    var size = 0L

    @JSONField(name = "md5")
    var md5 = ""

    @JSONField(name = "url")
    var url = ""
}
