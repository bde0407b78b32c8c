/*
 * Fastjson-mapped audio file record with a file id, a name and a URL, all nullable; Keep retains
 * it under shrinking.
 */
package com.beldanex.fans.biz.aigc.meta

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
class AudioFile {
    @JSONField(name = "fileId")
    var fileId: String? = null

    @JSONField(name = "name")
    var name: String? = null

    @JSONField(name = "url")
    var url: String? = null
}
