/*
 * Holds the details of one medal parsed from JSON. It carries the medal's id, image, name and
 * type, its owner's user id, the related activity's name and address, and an unlock count.
 */
package com.beldanex.fans.biz.feed.repo

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
class MedalDetailCard {
    @JSONField(name = "cardStatus")
    var cardStatus: String? = null

    @JSONField(name = "medalId")
    var medalId: String? = null

    @JSONField(name = "userId")
    var userId: String? = null

    @JSONField(name = "medalImg")
    var medalImg: String? = null

    @JSONField(name = "medalName")
    var medalName: String? = null

    @JSONField(name = "mainTitle")
    var mainTitle: String? = null

    @JSONField(name = "medalType")
    var medalType: String? = null

    /**
     * year is kept as a String exactly as received and is never parsed as a number.
     */
    @JSONField(name = "year")
    var year: String? = null

    @JSONField(name = "activityName")
    var activityName: String? = null

    @JSONField(name = "activityAddress")
    var activityAddress: String? = null

    /**
     * unlockNum stays null, not zero, when the key is absent.
     */
    @JSONField(name = "unlockNum")
    var unlockNum: Int? = null
}
