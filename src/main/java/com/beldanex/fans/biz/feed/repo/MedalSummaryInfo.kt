/*
 * Holds a user's medal total and a list of per-medal thumbnails, all parsed from JSON.
 */
package com.beldanex.fans.biz.feed.repo

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
class MedalSummaryInfo {
    @JSONField(name = "userId")
    var userId: String? = null

    @JSONField(name = "medalNumber")
    var medalNumber: Int? = null

    /**
     * The list is null when its key is absent, which is not the same as an empty list.
     */
    @JSONField(name = "medalSummaryInfoList")
    var medalSummaryInfoList: List<MedalSummaryInfoListItem>? = null
}
