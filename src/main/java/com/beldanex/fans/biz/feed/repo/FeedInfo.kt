/*
 * Describes one feed entry as fastjson deserializes it: flat author, content and counter
 * properties sit beside nested card objects such as CampaignCard and GalleryRoomCard, which
 * fastjson builds from the nested JSON objects under the matching keys. Every property is nullable
 * and starts as null, so a key missing from the payload leaves it null and readers must check
 * before use.
 */
package com.beldanex.fans.biz.feed.repo

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
public class FeedInfo {

    @JSONField(name = "avatar")
    var avatar: String? = null

    @JSONField(name = "avatarType")
    var avatarType: String? = null

    @JSONField(name = "campaignCard")
    var campaignCard: CampaignCard? = null

    @JSONField(name = "certificationName")
    var certificationName: String? = null

    @JSONField(name = "certificationType")
    var certificationType: String? = null

    /**
     * The count arrives both as a number and, in commentNumStr, as a separate string; the two are
     * parsed independently and nothing here keeps them in step.
     */
    @JSONField(name = "commentNum")
    var commentNum: Int? = null

    @JSONField(name = "commentNumStr")
    var commentNumStr: String? = null

    @JSONField(name = "content")
    var content: String? = null

    @JSONField(name = "coverImgUrl")
    var coverImgUrl: String? = null

    @JSONField(name = "detailJumpUrl")
    var detailJumpUrl: String? = null

    @JSONField(name = "feedId")
    var feedId: String? = null

    @JSONField(name = "feedSubType")
    var feedSubType: String? = null

    @JSONField(name = "feedType")
    var feedType: String? = null

    @JSONField(name = "galleryRoomCard")
    var galleryRoomCard: GalleryRoomCard? = null

    /**
     * Boolean flags are nullable, so each has three states; a missing key gives null, which is
     * neither true nor false.
     */
    @JSONField(name = "hasWriteOff")
    var hasWriteOff: Boolean? = null

    /**
     * Both the list and its individual URLs may be null, so iteration needs null checks at two
     * levels.
     */
    @JSONField(name = "imgUrls")
    var imgUrls: List<String?>? = null

    @JSONField(name = "ipHome")
    var ipHome: String? = null

    @JSONField(name = "isEssence")
    var isEssence: Boolean? = null

    @JSONField(name = "isOwn")
    var isOwn: Boolean? = null

    @JSONField(name = "isThumbUp")
    var isThumbUp: Boolean? = null

    @JSONField(name = "isTop")
    var isTop: Boolean? = null

    @JSONField(name = "itemCard")
    var itemCard: ItemCard? = null

    @JSONField(name = "landCard")
    var landCard: LandCard? = null

    @JSONField(name = "linkCard")
    var linkCard: LinkCard? = null

    @JSONField(name = "medalDetailCard")
    var medalDetailCard: MedalDetailCard? = null

    @JSONField(name = "medalId")
    var medalId: String? = null

    @JSONField(name = "medalName")
    var medalName: String? = null

    @JSONField(name = "medalType")
    var medalType: String? = null

    @JSONField(name = "medalUrl")
    var medalUrl: String? = null

    @JSONField(name = "medalWallCard")
    var medalWallCard: MedalWallCard? = null

    @JSONField(name = "nickName")
    var nickName: String? = null

    /**
     * Parsed as a Long here, while publishTimeStr holds a separately supplied text form.
     */
    @JSONField(name = "publishTime")
    var publishTime: Long? = null

    @JSONField(name = "publishTimeStr")
    var publishTimeStr: String? = null

    @JSONField(name = "qubePhotoCard")
    var qubePhotoCard: QubePhotoCard? = null

    @JSONField(name = "qubeSpaceCard")
    var qubeSpaceCard: QubeSpaceCard? = null

    @JSONField(name = "relationship")
    var relationship: String? = null

    @JSONField(name = "scm")
    var scm: String? = null

    @JSONField(name = "skuCard")
    var skuCard: SkuCard? = null

    /**
     * Nested lists are built element by element into SkuFeedSummaryListItem objects; a missing key
     * leaves the list null rather than empty.
     */
    @JSONField(name = "skuFeedSummaryList")
    var skuFeedSummaryList: List<SkuFeedSummaryListItem>? = null

    @JSONField(name = "spaceCard")
    var spaceCard: SpaceCard? = null

    @JSONField(name = "status")
    var status: String? = null

    @JSONField(name = "subjectList")
    var subjectList: List<SubjectListItem>? = null

    @JSONField(name = "themeCard")
    var themeCard: ThemeCard? = null

    @JSONField(name = "thumbNum")
    var thumbNum: Int? = null

    @JSONField(name = "thumbNumStr")
    var thumbNumStr: String? = null

    @JSONField(name = "ugcTemplateFeedModel")
    var ugcTemplateFeedModel: UgcTemplateFeedModel? = null

    @JSONField(name = "userDidCard")
    var userDidCard: UserDidCard? = null

    @JSONField(name = "userId")
    var userId: String? = null

    @JSONField(name = "userLv")
    var userLv: String? = null

    @JSONField(name = "userLvImg")
    var userLvImg: String? = null

    @JSONField(name = "videoCard")
    var videoCard: VideoCard? = null

}
