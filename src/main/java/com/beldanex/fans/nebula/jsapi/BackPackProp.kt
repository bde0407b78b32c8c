/*
 * fastjson-mapped description of a backpack item, referenced from BackPackAction.prop. Every field
 * is nullable and starts as null, so any key missing from the JSON stays null.
 */
package com.beldanex.fans.nebula.jsapi

import com.alibaba.fastjson.annotation.JSONField

class BackPackProp {

    @JSONField(name = "identifier")
    var identifier: String? = null

    @JSONField(name = "resourceId")
    var resourceId: String? = null

    @JSONField(name = "title")
    var title: String? = null

    @JSONField(name = "resUrl")
    var resUrl: String? = null

    @JSONField(name = "resMd5")
    var resMd5: String? = null

    @JSONField(name = "localPath")
    var localPath: String? = null

    /**
     * isOnShow and isNew are nullable Booleans, so an absent value stays null rather than false.
     */
    @JSONField(name = "isOnShow")
    var isOnShow: Boolean? = null

    @JSONField(name = "type")
    var type: String? = null

    @JSONField(name = "resFileId")
    var resFileId: String? = null

    @JSONField(name = "isNew")
    var isNew: Boolean? = null

    @JSONField(name = "thumbnailImageUrl")
    var thumbnailImageUrl: String? = null

    @JSONField(name = "ornamentType")
    var ornamentType: String? = null
}
