/*
 * Models a Qube space card parsed from JSON by fastjson. Each key is bound by name to a nullable
 * String property, which is left null when the key is absent.
 */
package com.beldanex.fans.biz.feed.repo

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import com.alipay.instantrun.ChangeQuickRedirect

/**
 * Keep stops code shrinking from removing or renaming the class and its fields, which fastjson
 * finds by reflection.
 */
@Keep
class QubeSpaceCard(
    //头像
    @field:JSONField(name = "avatar")
    var avatar: String? = null,
    //头像类型
    @field:JSONField(name = "avatarType")
    var avatarType: String? = null,
    //卡片状态
    @field:JSONField(name = "cardStatus")
    var cardStatus: String? = null,
    //昵称
    @field:JSONField(name = "nickName")
    var nickName: String? = null,
    //Qube的唯一id
    @field:JSONField(name = "qubeId")
    var qubeId: String? = null,
    //卡片背景图
    @field:JSONField(name = "qubeMiniFeedBgUrl")
    var qubeMiniFeedBgUrl: String? = null,
    //Qube名称
    @field:JSONField(name = "qubeName")
    var qubeName: String? = null,
    //用户ID
    @field:JSONField(name = "userId")
    var userId: String? = null,
) {
    companion object {
        @JvmField
        var quickRedirect: ChangeQuickRedirect? = null;
    }
}
