/*
 * Holds the campaign card parsed from a feed's JSON; fastjson maps each key named in @JSONField to
 * the matching property, and absent keys leave it null.
 */
package com.beldanex.fans.biz.feed.repo

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
public class CampaignCard {

    @JSONField(name = "bgImgUrl")
    var bgImgUrl: String? = null

    @JSONField(name = "campaignId")
    var campaignId: String? = null

    @JSONField(name = "cardStatus")
    var cardStatus: String? = null

    @JSONField(name = "detailJumpUrl")
    var detailJumpUrl: String? = null

    @JSONField(name = "subTitle")
    var subTitle: String? = null

    @JSONField(name = "title")
    var title: String? = null

}
