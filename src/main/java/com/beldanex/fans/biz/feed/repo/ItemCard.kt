/*
 * Holds a product card that fastjson fills from JSON. Each property is bound to the JSON key of
 * the same name, and a property stays null when its key is absent.
 */
package com.beldanex.fans.biz.feed.repo

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
class ItemCard {
    //    卡片状态
    @JSONField(name = "cardStatus")
    var cardStatus: String? = null

    //    卡片是否可见
    @JSONField(name = "visible")
    var visible: Boolean? = null

    //    商品id
    @JSONField(name = "itemId")
    var itemId: String? = null

    //    商品描述
    @JSONField(name = "itemName")
    var itemName: String? = null

    //    商品图标
    @JSONField(name = "icon")
    var icon: String? = null

    //    商品限制领取
    @JSONField(name = "limitNum")
    var limitNum: Int? = null

    //    商品价格
    @JSONField(name = "priceStr")
    var priceStr: String? = null

    //    活动id
    @JSONField(name = "activityId")
    var activityId: String? = null

}
