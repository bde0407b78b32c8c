/*
 * Models one SKU entry in a feed summary list, parsed by fastjson. feedNum is a nullable Int, so a
 * missing count reads as null, not zero.
 */
package com.beldanex.fans.biz.feed.repo

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import com.alipay.instantrun.ChangeQuickRedirect

@Keep
class SkuFeedSummaryListItem(
    //关联内容数量
    @field:JSONField(name = "feedNum")
    var feedNum: Int? = null,
    //SKU唯一ID
    @field:JSONField(name = "skuId")
    var skuId: String? = null,
    //SKU名字
    @field:JSONField(name = "skuName")
    var skuName: String? = null,
    //SKU缩略图
    @field:JSONField(name = "thumbnailUrl")
    var thumbnailUrl: String? = null,
) {
    companion object {
        /**
         * Public static field, null by default.
         */
        @JvmField
        var quickRedirect: ChangeQuickRedirect? = null;
    }
}
