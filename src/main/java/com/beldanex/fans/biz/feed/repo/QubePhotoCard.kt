/*
 * Models a photo card read from JSON by fastjson. Each field annotation binds a JSON key to a
 * nullable property that stays null when the key is missing. postcardContentList keeps the content
 * strings in the order they arrive, and is null rather than empty when the key is absent.
 */
package com.beldanex.fans.biz.feed.repo

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import com.alipay.instantrun.ChangeQuickRedirect

@Keep
class QubePhotoCard(
    //明信片状态
    @field:JSONField(name = "cardStatus")
    var cardStatus: String? = null,
    //明信片id
    @field:JSONField(name = "photoId")
    var photoId: String? = null,
    //明信片预览图
    @field:JSONField(name = "photoPreviewUrl")
    var photoPreviewUrl: String? = null,
    //明信片类型
    @field:JSONField(name = "photoType")
    var photoType: String? = null,
    //明信片全局唯一id
    @field:JSONField(name = "photoUniqueId")
    var photoUniqueId: String? = null,
    //明信片图片
    @field:JSONField(name = "photoUrl")
    var photoUrl: String? = null,
    //明信片内容
    @field:JSONField(name = "postcardContentList")
    var postcardContentList: List<String>? = null,
    //返回时间
    @field:JSONField(name = "returnTimeStr")
    var returnTimeStr: String? = null,
) {
    companion object {
        /**
         * JvmField makes this a public static field of the class itself, so Java code reaches it
         * without a Companion accessor; it starts as null.
         */
        @JvmField
        var quickRedirect: ChangeQuickRedirect? = null;
    }
}
