/*
 * Maps a card payload whose socialInfo and medalSummaryInfo keys hold nested objects; fastjson
 * builds those as SocialInfo and MedalSummaryInfo instances and leaves either one null when its
 * key is missing.
 */
package com.beldanex.fans.biz.feed.repo

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import com.alipay.instantrun.ChangeQuickRedirect

@Keep
class UserDidCard {
    @field:JSONField(name = "backupImageUrl")
    var backupImageUrl: String? = null

    @field:JSONField(name = "cardStatus")
    var cardStatus: String? = null

    @field:JSONField(name = "socialInfo")
    var socialInfo: SocialInfo? = null

    @field:JSONField(name = "medalSummaryInfo")
    var medalSummaryInfo: MedalSummaryInfo? = null

    companion object {
        @JvmField
        var instantRunRedirect: ChangeQuickRedirect? = null
    }
}
