/*
 * Holds a medal wall card parsed from JSON. It carries the user's avatar and avatar type,
 * nickname, certification type and name, a medal count, a wall image and a merged image of several
 * medals. Every field is nullable, so a key missing from the response leaves null.
 */
package com.beldanex.fans.biz.feed.repo

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
class MedalWallCard {
    //    卡片状态
    @JSONField(name = "cardStatus")
    var cardStatus: String? = null

    //    头像地址
    @JSONField(name = "avatar")
    var avatar: String? = null

    //    头像类型
    @JSONField(name = "avatarType")
    var avatarType: String? = null

    //    用户昵称
    @JSONField(name = "nickName")
    var nickName: String? = null

    //    勋章数量
    @JSONField(name = "medalNum")
    var medalNum: Int? = null

    //    勋章墙图片
    @JSONField(name = "medalWallImg")
    var medalWallImg: String? = null

    //    主标题
    @JSONField(name = "mainTitle")
    var mainTitle: String? = null

    //    认证类型
    @JSONField(name = "certificationType")
    var certificationType: String? = null

    //    认证名称
    @JSONField(name = "certificationName")
    var certificationName: String? = null

    //    多个勋章图
    @JSONField(name = "mergeImg")
    var mergeImg: String? = null

    /**
     * Bound to the JSON key uid and null when that key is missing, like every other field here.
     */
    @JSONField(name = "uid")
    var uid: String? = null
}
