/*
 * Models a space card parsed from JSON by fastjson, holding its name, background, status, jump
 * route and open and close times. The times are kept as raw nullable Strings, with no parsing done
 * here.
 */
package com.beldanex.fans.biz.feed.repo

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import com.alipay.instantrun.ChangeQuickRedirect

@Keep
class SpaceCard(
    //空间背景图
    @field:JSONField(name = "bgImgUrl")
    var bgImgUrl: String? = null,
    //卡片状态
    @field:JSONField(name = "cardStatus")
    var cardStatus: String? = null,
    //关闭时间
    @field:JSONField(name = "closeTime")
    var closeTime: String? = null,
    //跳转路由
    @field:JSONField(name = "jumpUrl")
    var jumpUrl: String? = null,
    //开启状态
    @field:JSONField(name = "openStatus")
    var openStatus: String? = null,
    //开启时间
    @field:JSONField(name = "openTime")
    var openTime: String? = null,
    //空间的唯一id
    @field:JSONField(name = "spaceId")
    var spaceId: String? = null,
    //空间名称
    @field:JSONField(name = "spaceName")
    var spaceName: String? = null,
) {
    companion object {
        /**
         * JvmField makes this a public static field, null by default.
         */
        @JvmField
        var quickRedirect: ChangeQuickRedirect? = null;
    }
}
