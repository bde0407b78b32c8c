/*
 * fastjson fills these nullable fields from the JSON keys url, md5 and backupImage, and a missing
 * key leaves its field null.
 */
package com.beldanex.fans.biz.tab3

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
class Config {
    @JSONField(name = "url")
    var videoUrl: String? = null

    @JSONField(name = "md5")
    var videoMd5: String? = null

    @JSONField(name = "backupImage")
    var backUpImageUrl: String? = null
}
