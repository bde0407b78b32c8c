/*
 * Fastjson-mapped image record holding a file id, a local path and a URL, all nullable and null by
 * default.
 */
package com.beldanex.fans.biz.aigc.meta

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
class ImgInfo {

    @JSONField(name = "fileId")
    var fileId: String? = null

    @JSONField(name = "localPath")
    var localPath: String? = null

    @JSONField(name = "url")
    var url: String? = null
}
