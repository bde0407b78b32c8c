/*
 * Models a SKU card parsed from JSON by fastjson. collectNum and limitNum are nullable Int, so a
 * missing count stays null rather than 0, while collectNumStr carries the matching display text.
 * visible is a nullable Boolean, so an absent flag is kept apart from false.
 */
package com.beldanex.fans.biz.feed.repo

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import com.alipay.instantrun.ChangeQuickRedirect

@Keep
class SkuCard(
    //卡片状态
    @field:JSONField(name = "cardStatus")
    var cardStatus: String? = null,
    //已集齐的数量
    @field:JSONField(name = "collectNum")
    var collectNum: Int? = null,
    //已集齐数量文字
    @field:JSONField(name = "collectNumStr")
    var collectNumStr: String? = null,
    //SKU封面
    @field:JSONField(name = "icon")
    var icon: String? = null,
    //限量总量
    @field:JSONField(name = "limitNum")
    var limitNum: Int? = null,
    //SKU id
    @field:JSONField(name = "skuId")
    var skuId: String? = null,
    //SKU名称
    @field:JSONField(name = "skuName")
    var skuName: String? = null,
    //SKU类型
    @field:JSONField(name = "skuType")
    var skuType: String? = null,
    //是否可见
    @field:JSONField(name = "visible")
    var visible: Boolean? = null,
) {
    companion object {
        /**
         * JvmField publishes this as a public static field, null until something assigns it.
         */
        @JvmField
        var quickRedirect: ChangeQuickRedirect? = null;
    }
}
