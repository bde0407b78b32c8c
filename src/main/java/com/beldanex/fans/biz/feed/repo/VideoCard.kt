/*
 * Holds a video card's JSON fields decoded by fastjson: frame size, video URL and first-frame
 * image, duration as a number and as a string, style details, file identifiers, and the same
 * ugcTemplateCode key that UgcTemplateFeedModel uses.
 */
package com.beldanex.fans.biz.feed.repo

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import com.alipay.instantrun.ChangeQuickRedirect

@Keep
class VideoCard {
    /**
     * width and height may each be null when the payload omits them, so any aspect ratio built
     * from them has to check for null and zero first.
     */
    @field:JSONField(name = "width")
    var width: Int? = null

    @field:JSONField(name = "height")
    var height: Int? = null

    @field:JSONField(name = "videoUrl")
    var videoUrl: String? = null

    @field:JSONField(name = "videoFirstFrame")
    var videoFirstFrame: String? = null

    @field:JSONField(name = "time")
    var time: Int? = null

    @field:JSONField(name = "timeStr")
    var timeStr: String? = null

    @field:JSONField(name = "styleCode")
    var styleCode: String? = null

    @field:JSONField(name = "styleName")
    var styleName: String? = null

    @field:JSONField(name = "styleImg")
    var styleImg: String? = null

    @field:JSONField(name = "fileId")
    var fileId: String? = null

    @field:JSONField(name = "musicFileId")
    var musicFileId: String? = null

    @field:JSONField(name = "videoVid")
    var videoVid: String? = null

    @field:JSONField(name = "ugcTemplateCode")
    var ugcTemplateCode: String? = null

    @field:JSONField(name = "cardStatus")
    var cardStatus: String? = null

    companion object {
        @JvmField
        var instantRunRedirect: ChangeQuickRedirect? = null
    }
}
