/*
 * Pairs one medal id with its thumbnail URL as an element of the summary list.
 */
package com.beldanex.fans.biz.feed.repo

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
class MedalSummaryInfoListItem {
    @JSONField(name = "medalId")
    var medalId: String? = null

    @JSONField(name = "thumbnailUrl")
    var thumbnailUrl: String? = null
}
