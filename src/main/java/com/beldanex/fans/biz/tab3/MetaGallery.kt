/*
 * The gallery room as the space shows and edits it, built from the room detail the engine asks for
 * (queryGalleryRoomDetail): title and introduction with their review state, whether the owner's ID
 * card shows, the chosen space, floor, wallpaper and pedestal skin, the placed ornaments with their
 * transforms, the medals on show, the showcases (cards), the owner and the double-heat cards left.
 * The decoration panel and the scene's replies change it; copy() is the snapshot a cancelled
 * decoration goes back to.
 */
package com.beldanex.fans.biz.tab3

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.beldanex.base.ApprovalStatus
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.equip.MobileDecorationOrnamentModel
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.equip.SimpleDecorationModel
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.room.MobileGalleryRoomDetailQueryResult
import model.TextValue

class MetaGallery(val roomId: String) {

    enum class GalleryOrnamentAction {
        ADD, DELETE, UPDATE
    }

    /** The room detail this gallery was built from; init() reads it. */
    var metaData: MobileGalleryRoomDetailQueryResult? = null

    var title: TextValue<String>? = null
    var description: TextValue<String>? = null
    var introduction: TextValue<String>?
        get() = description
        set(value) {
            description = value
        }

    private var idCardShow = false
    val isIDCardShow: Boolean
        get() = idCardShow
    val showsPassportCard: Boolean
        get() = idCardShow

    /** The scene's picture of the gallery (base64) the last save took. */
    private var thumbnail: String? = null

    var space: GalleryAsset? = null
    var floor: GalleryAsset? = null
    var wallpaper: GalleryAsset? = null
    var pedestal: GalleryAsset? = null
    var ornaments: ArrayList<GalleryAsset> = ArrayList()
    var medals: ArrayList<GalleryAsset> = ArrayList()
    val cards: ArrayList<GalleryCardItem> = ArrayList()

    private var owner: Member? = null
    var heatUpCardCount = 0
        private set
    /** The link the space was opened with, which the engine gets until the scene is ready. */
    var origUrl: String? = null

    /** Everything the gallery shows now: the single-slot decorations, ornaments and medals. */
    val assets: List<GalleryAsset>
        get() = listOfNotNull(space, floor, wallpaper, pedestal) + ornaments + medals

    /** The pages the room's buttons lead to (world map, rankings, ID card, ...), by button key. */
    val jumpUrls: Map<String, String>?
        get() = metaData?.buttonConfigMap

    fun pageUrls(): Map<String, String>? = jumpUrls

    fun extInfo(): Map<String, String>? = jumpUrls

    /** Fills the gallery from metaData; without it the gallery stays empty. */
    fun init() {
        val detail = metaData ?: return
        detail.galleryRoomModel?.let { room ->
            title = TextValue(room.title.orEmpty(), if (room.titleInAuditing == true) ApprovalStatus.APPROVING else ApprovalStatus.APPROVED)
            description = TextValue(room.introduction.orEmpty(), if (room.introductionInAuditing == true) ApprovalStatus.APPROVING else ApprovalStatus.APPROVED)
            idCardShow = room.showIdCard == true
            cards.clear()
            room.showcaseModelList?.sortedBy { it.index ?: 0 }?.forEach { cards.add(GalleryCardItem.from(it)) }
        }
        detail.decorationModel?.let { decoration ->
            space = decoration.space?.toAsset(GalleryAssetKind.SPACE)
            floor = decoration.floor?.toAsset(GalleryAssetKind.FLOOR)
            wallpaper = decoration.wallpaper?.toAsset(GalleryAssetKind.WALLPAPER)
            pedestal = decoration.showcaseSkin?.toAsset(GalleryAssetKind.PEDESTAL)
            ornaments = ArrayList(decoration.ornamentList.orEmpty().map { ornamentOf(it) })
            medals = ArrayList(decoration.poapList.orEmpty().map { it.toAsset(GalleryAssetKind.MEDAL) })
        }
        detail.targetUserInfoModel?.let {
            owner = Member(it.uid.orEmpty(), it.avatar.orEmpty(), it.avatarType.orEmpty(), it.nickname.orEmpty(),
                it.level ?: 0, detail.relationship == "FOLLOWED" || detail.relationship == "FOLLOWED_BOTH", it.location)
        }
        heatUpCardCount = detail.doubleCardNum ?: 0
    }

    fun setIDCardShow(show: Boolean) {
        idCardShow = show
    }

    fun getOwner(): Member? = owner

    fun setThumbnail(base64: String?) {
        thumbnail = base64
    }

    fun getThumbnail(): String? = thumbnail


    fun getItems(): List<GalleryCardItem> = cards

    fun getCardItems(): List<GalleryCardItem> = cards

    fun updateHeatUpCardCount(count: Int) {
        heatUpCardCount = count
    }

    fun currentSpace(): GalleryAsset? = space
    fun currentFloor(): GalleryAsset? = floor
    fun currentWallpaper(): GalleryAsset? = wallpaper
    fun currentPedestal(): GalleryAsset? = pedestal
    fun currentOrnaments(): ArrayList<GalleryAsset> = ornaments
    fun currentMedals(): ArrayList<GalleryAsset> = medals
    fun assets(): List<GalleryAsset> = assets

    /**
     * ADD places an ornament once, DELETE takes the placed one with its id away, UPDATE puts the
     * asset's new transform in place of the placed one. A null asset changes nothing.
     */
    fun updateOrnament(asset: GalleryAsset?, action: GalleryOrnamentAction) {
        asset ?: return
        val index = ornaments.indexOfFirst { it.id == asset.id }
        when (action) {
            GalleryOrnamentAction.ADD -> if (index < 0) ornaments.add(asset)
            GalleryOrnamentAction.DELETE -> if (index >= 0) ornaments.removeAt(index)
            GalleryOrnamentAction.UPDATE -> if (index >= 0) ornaments[index] = asset else ornaments.add(asset)
        }
    }

    /** The scene's list of placed ornaments replaces the gallery's. */
    fun updateOrnamentModels(models: List<MobileDecorationOrnamentModel>) {
        ornaments = ArrayList(models.map { ornamentOf(it) })
    }

    /** The placed ornaments of a newly chosen space, as the ornament query gives them. */
    fun updateOrnaments(list: List<JSONObject>) {
        ornaments = ArrayList(list.mapNotNull {
            runCatching { JSON.toJavaObject(it, MobileDecorationOrnamentModel::class.java) }.getOrNull()?.let { ornamentOf(it) }
        })
    }

    /** A copy whose lists can change without touching this gallery (the assets are shared). */
    fun copy(): MetaGallery = MetaGallery(roomId).also {
        it.metaData = metaData
        it.title = title
        it.description = description
        it.idCardShow = idCardShow
        it.space = space
        it.floor = floor
        it.wallpaper = wallpaper
        it.pedestal = pedestal
        it.ornaments = ArrayList(ornaments)
        it.medals = ArrayList(medals)
        it.cards.addAll(cards)
        it.owner = owner
        it.heatUpCardCount = heatUpCardCount
        it.origUrl = origUrl
    }

    /** Takes the state of another gallery of the same room (a snapshot) over. */
    fun restoreFrom(other: MetaGallery) {
        title = other.title
        description = other.description
        idCardShow = other.idCardShow
        space = other.space
        floor = other.floor
        wallpaper = other.wallpaper
        pedestal = other.pedestal
        ornaments = ArrayList(other.ornaments)
        medals = ArrayList(other.medals)
        heatUpCardCount = other.heatUpCardCount
    }

    /** Stops downloads still running for the gallery's assets. */
    fun release() {
        assets.forEach { it.cancelLoad() }
        cards.forEach { it.asset?.cancelLoad() }
    }

    companion object {
        fun ornamentOf(model: MobileDecorationOrnamentModel): GalleryAsset =
            model.toAsset(GalleryAssetKind.ORNAMENT, JSON.toJSONString(model)).apply {
                decorationType = model.decorationType
                position = model.position
                scale = model.scale
                rotation = model.rotation
            }

        private fun SimpleDecorationModel.toAsset(kind: GalleryAssetKind, json: String = ""): GalleryAsset =
            GalleryAsset.of(kind, decorationUniqueId, decorationName, thumbnailUrl, resourceFileId, resourceUrl, resourceMd5, json)
    }
}
