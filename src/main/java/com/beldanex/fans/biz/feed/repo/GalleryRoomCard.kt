/*
 * Holds a gallery room card that fastjson fills from the object under a feed's galleryRoomCard
 * key, mapping each @JSONField name to its property and leaving absent keys null.
 */
package com.beldanex.fans.biz.feed.repo

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
public class GalleryRoomCard {

    @JSONField(name = "appearanceImgUrl")
    var appearanceImgUrl: String? = null

    @JSONField(name = "avatar")
    var avatar: String? = null

    @JSONField(name = "avatarType")
    var avatarType: String? = null

    @JSONField(name = "bgImgUrl")
    var bgImgUrl: String? = null

    @JSONField(name = "cardStatus")
    var cardStatus: String? = null

    @JSONField(name = "galleryId")
    var galleryId: String? = null

    @JSONField(name = "introduction")
    var introduction: String? = null

    @JSONField(name = "nickName")
    var nickName: String? = null

    /**
     * Unlike FeedInfo.publishTime, which is a Long, this timestamp is bound as a String, so
     * callers get text and must convert it themselves before any time arithmetic.
     */
    @JSONField(name = "publishTime")
    var publishTime: String? = null

    @JSONField(name = "roomId")
    var roomId: String? = null

    @JSONField(name = "shareImgUrl")
    var shareImgUrl: String? = null

    @JSONField(name = "showIdCard")
    var showIdCard: String? = null

    @JSONField(name = "title")
    var title: String? = null

    @JSONField(name = "userId")
    var userId: String? = null

}
