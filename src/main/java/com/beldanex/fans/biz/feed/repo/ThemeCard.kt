/*
 * Carries one theme card's fields, filled by fastjson from the JSON keys named in each JSONField
 * annotation; every value is a nullable string that stays null when its key is absent.
 */
package com.beldanex.fans.biz.feed.repo

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import com.alipay.instantrun.ChangeQuickRedirect

/**
 * Keep leaves the class and field names intact for reflective decoding.
 */
@Keep
class ThemeCard {
    @field:JSONField(name = "themeId")
    var themeId: String? = null

    @field:JSONField(name = "userId")
    var userId: String? = null

    @field:JSONField(name = "nickName")
    var nickName: String? = null

    @field:JSONField(name = "avatar")
    var avatar: String? = null

    @field:JSONField(name = "title")
    var title: String? = null

    @field:JSONField(name = "description")
    var description: String? = null

    @field:JSONField(name = "browseNumStr")
    var browseNumStr: String? = null

    @field:JSONField(name = "bgImgUrl")
    var bgImgUrl: String? = null

    @field:JSONField(name = "appearanceImgUrl")
    var appearanceImgUrl: String? = null

    @field:JSONField(name = "cardStatus")
    var cardStatus: String? = null

    @field:JSONField(name = "avatarType")
    var avatarType: String? = null

    @field:JSONField(name = "skinType")
    var skinType: String? = null

    /**
     * JvmField exposes instantRunRedirect as a plain static field of ThemeCard rather than through
     * the companion's accessors.
     */
    companion object {
        @JvmField
        var instantRunRedirect: ChangeQuickRedirect? = null
    }
}
