/*
 * Holds one subject entry decoded from JSON by fastjson, which matches each key named in a
 * JSONField annotation to the field that carries it. Every property is nullable and starts as
 * null, so a key missing from the payload leaves its field null rather than zero, false or empty.
 */
package com.beldanex.fans.biz.feed.repo

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import com.alipay.instantrun.ChangeQuickRedirect

/**
 * Keep stops shrinking from removing or renaming the class and its fields, which the
 * reflection-based mapping needs in order to find them.
 */
@Keep
class SubjectListItem {
    @field:JSONField(name = "subjectId")
    var subjectId: String? = null

    @field:JSONField(name = "uid")
    var uid: String? = null

    @field:JSONField(name = "title")
    var title: String? = null

    @field:JSONField(name = "description")
    var description: String? = null

    @field:JSONField(name = "thumbnailImg")
    var thumbnailImg: String? = null

    @field:JSONField(name = "backgroundImg")
    var backgroundImg: String? = null

    /**
     * participateNum and participateNumStr are filled from separate keys, and nothing here keeps
     * the number and the string in step.
     */
    @field:JSONField(name = "participateNum")
    var participateNum: Int? = null

    @field:JSONField(name = "participateNumStr")
    var participateNumStr: String? = null

    @field:JSONField(name = "postNum")
    var postNum: Int? = null

    @field:JSONField(name = "postNumStr")
    var postNumStr: String? = null

    @field:JSONField(name = "collected")
    var collected: Boolean? = null

    @field:JSONField(name = "latest")
    var latest: Boolean? = null

    @field:JSONField(name = "collectNum")
    var collectNum: Int? = null

    @field:JSONField(name = "collectNumStr")
    var collectNumStr: String? = null

    @field:JSONField(name = "status")
    var status: String? = null

    @field:JSONField(name = "browseNum")
    var browseNum: Int? = null

    @field:JSONField(name = "browseNumStr")
    var browseNumStr: String? = null

    companion object {
        @JvmField
        var quickRedirect: ChangeQuickRedirect? = null
    }
}
