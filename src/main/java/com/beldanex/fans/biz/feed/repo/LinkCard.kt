/*
 * Holds a link preview card parsed from JSON. It carries the original link, the state of its
 * parsing, a title, a cover image, a separate default cover and the URL to jump to. Every field
 * may be null.
 */
package com.beldanex.fans.biz.feed.repo

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
class LinkCard {

    //     卡片状态
    @JSONField(name = "cardStatus")
    var cardStatus: String? = null

    //     业务方id
    @JSONField(name = "bizId")
    var bizId: String? = null

    //     解析状态
    @JSONField(name = "parseStatus")
    var parseStatus: String? = null

    //     头图link
    @JSONField(name = "coverImg")
    var coverImg: String? = null

    //     默认封面
    @JSONField(name = "defaultCoverImg")
    var defaultCoverImg: String? = null

    //   解析的原始链接
    @JSONField(name = "link")
    var link: String? = null

    //     标题
    @JSONField(name = "title")
    var title: String? = null

    //     跳转链接
    @JSONField(name = "jumpUrl")
    var jumpUrl: String? = null
}
