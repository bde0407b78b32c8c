/*
 * Holds a land plot card parsed from JSON. It carries the owner's avatar, nickname and address,
 * the plot's ids and x and y coordinates, its planet and a cover image. Every field is nullable,
 * including the Int ids and coordinates, so a key missing from the response leaves null rather
 * than zero. Callers must check for null before using any of them.
 */
package com.beldanex.fans.biz.feed.repo

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
class LandCard {
    //    卡片状态
    @JSONField(name = "cardStatus")
    var cardStatus: String? = null

    //    头像地址
    @JSONField(name = "avatar")
    var avatar: String? = null

    //    块id
    @JSONField(name = "blockId")
    var blockId: Int? = null

    //    是否结算
    @JSONField(name = "isSettle")
    var isSettle: Boolean? = null

    //    地块id
    @JSONField(name = "landId")
    var landId: Int? = null

    //    地块坐标x
    @JSONField(name = "landIdX")
    var landIdX: Int? = null

    //    地块坐标y
    @JSONField(name = "landIdY")
    var landIdY: Int? = null

    //    昵称
    @JSONField(name = "nickName")
    var nickName: String? = null

    //    星球code
    @JSONField(name = "planetCode")
    var planetCode: String? = null

    //    星球id
    @JSONField(name = "planetId")
    var planetId: Int? = null

    //    用户地址编码
    @JSONField(name = "userWorldAddressCode")
    var userWorldAddressCode: String? = null

    //    用户地址名称
    @JSONField(name = "userWorldAddressName")
    var userWorldAddressName: String? = null

    //    uid
    @JSONField(name = "uid")
    var uid: String? = null

    //    土地封面图
    @JSONField(name = "backupImageUrl")
    var backupImageUrl: String? = null
}
