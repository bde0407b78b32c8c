/*
 * Models a user's social profile as parsed from JSON by fastjson, covering avatar, certification,
 * follower counts, medal, planet and land placement. Every property is nullable with a null
 * default, so any key the payload omits stays null. Because every parameter has a default, Kotlin
 * also supplies a no-argument constructor for reflective creation.
 */
package com.beldanex.fans.biz.feed.repo

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import com.alipay.instantrun.ChangeQuickRedirect

/**
 * Counts come in two forms: fansNum, followNum and producerAmount are nullable Int, while the
 * matching Str fields hold text for display, and either form may be null on its own. isProducer
 * and isSettle name their JSON keys explicitly, so the keys stay isProducer and isSettle even
 * though Kotlin gives an is-prefixed Boolean property a getter of the same name and a setter
 * without the prefix. landIdX and landIdY form the coordinate pair for landId.
 */
@Keep
class SocialInfo(
    //头像链接
    @field:JSONField(name = "avatar")
    var avatar: String? = null,
    //头像类型
    @field:JSONField(name = "avatarType")
    var avatarType: String? = null,
    //背景图
    @field:JSONField(name = "background")
    var background: String? = null,
    //所属区块编号
    @field:JSONField(name = "blockCode")
    var blockCode: Int? = null,
    //所属区块ID
    @field:JSONField(name = "blockId")
    var blockId: Int? = null,
    //区块链地址
    @field:JSONField(name = "blockchainAddress")
    var blockchainAddress: String? = null,
    //认证名称
    @field:JSONField(name = "certificationName")
    var certificationName: String? = null,
    //认证类型
    @field:JSONField(name = "certificationType")
    var certificationType: String? = null,
    //粉丝数
    @field:JSONField(name = "fansNum")
    var fansNum: Int? = null,
    //粉丝数字符串
    @field:JSONField(name = "fansNumStr")
    var fansNumStr: String? = null,
    //关注数
    @field:JSONField(name = "followNum")
    var followNum: Int? = null,
    //关注数字符串
    @field:JSONField(name = "followNumStr")
    var followNumStr: String? = null,
    //IP归属地
    @field:JSONField(name = "ipHome")
    var ipHome: String? = null,
    //是否为发行者
    @field:JSONField(name = "isProducer")
    var isProducer: Boolean? = null,
    @field:JSONField(name = "isSettle")
    var isSettle: Boolean? = null,
    //所属地块ID
    @field:JSONField(name = "landId")
    var landId: Int? = null,
    //所属地块x坐标
    @field:JSONField(name = "landIdX")
    var landIdX: Int? = null,
    //所属地块y坐标
    @field:JSONField(name = "landIdY")
    var landIdY: Int? = null,
    //勋章ID
    @field:JSONField(name = "medalId")
    var medalId: String? = null,
    //勋章元数据id
    @field:JSONField(name = "medalMetaId")
    var medalMetaId: Int? = null,
    //勋章名称
    @field:JSONField(name = "medalName")
    var medalName: String? = null,
    //勋章缩略图
    @field:JSONField(name = "medalThumbnailUrl")
    var medalThumbnailUrl: String? = null,
    //勋章类型
    @field:JSONField(name = "medalType")
    var medalType: String? = null,
    //勋章跳链
    @field:JSONField(name = "medalUrl")
    var medalUrl: String? = null,
    //昵称
    @field:JSONField(name = "nickName")
    var nickName: String? = null,
    //所属行星code
    @field:JSONField(name = "planetCode")
    var planetCode: String? = null,
    //所属行星id
    @field:JSONField(name = "planetId")
    var planetId: Int? = null,
    //所属行星名称
    @field:JSONField(name = "planetName")
    var planetName: String? = null,
    //发行作品数
    @field:JSONField(name = "producerAmount")
    var producerAmount: Int? = null,
    //发行作品数字符串
    @field:JSONField(name = "producerAmountStr")
    var producerAmountStr: String? = null,
    @field:JSONField(name = "settleTime")
    var settleTime: String? = null,
    //个性签名
    @field:JSONField(name = "signature")
    var signature: String? = null,
    //空间ID
    @field:JSONField(name = "spaceId")
    var spaceId: String? = null,
    //用户Id
    @field:JSONField(name = "uid")
    var uid: String? = null,
    //用户等级
    @field:JSONField(name = "userLv")
    var userLv: String? = null,
    //用户等级图标
    @field:JSONField(name = "userLvImg")
    var userLvImg: String? = null,
    //用户所在地编码
    @field:JSONField(name = "userWorldAddressCode")
    var userWorldAddressCode: String? = null,
    //用户所在地名称
    @field:JSONField(name = "userWorldAddressName")
    var userWorldAddressName: String? = null,
) {
    // quickRedirect is one value shared by all instances; JvmField publishes it as a public static
    // field of SocialInfo, and it stays null until something assigns it.
    companion object {
        @JvmField
        var quickRedirect: ChangeQuickRedirect? = null;
    }
}
