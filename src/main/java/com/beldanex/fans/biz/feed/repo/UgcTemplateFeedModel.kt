/*
 * Describes one template entry read from JSON via fastjson, keyed by ugcTemplateCode, with its
 * feed count given both as an Int and as a string.
 */
package com.beldanex.fans.biz.feed.repo

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import com.alipay.instantrun.ChangeQuickRedirect

@Keep
class UgcTemplateFeedModel {
    @field:JSONField(name = "ugcTemplateCode")
    var ugcTemplateCode: String? = null

    @field:JSONField(name = "ugcTemplateName")
    var ugcTemplateName: String? = null

    /**
     * feedNum is nullable, so an absent count decodes as null, not zero.
     */
    @field:JSONField(name = "feedNum")
    var feedNum: Int? = null

    @field:JSONField(name = "feedNumStr")
    var feedNumStr: String? = null

    @field:JSONField(name = "thumbnailUrl")
    var thumbnailUrl: String? = null

    companion object {
        @JvmField
        var instantRunRedirect: ChangeQuickRedirect? = null
    }
}
