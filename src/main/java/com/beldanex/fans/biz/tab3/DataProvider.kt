/*
 * The space's gallery store, shared by the fragment, the decoration panel, the backpack helper and
 * the engine's resource handler: the gallery being shown (taken from GalleryCache once the engine's
 * room detail is built), a snapshot to roll a cancelled decoration back to, and one paged
 * collection per decoration kind (ornaments grouped by the room's ornament types).
 */
package com.beldanex.fans.biz.tab3

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.beldanex.fans.biz.tab3.dal.RepositoryFactory
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.result.room.MobileGalleryRoomDetailQueryResult
import preview.PreviewState

class DataProvider {

    @Volatile
    var gallery: MetaGallery? = null
        @JvmName("galleryValue") get
        @JvmName("setGalleryValue") set

    /** The gallery preview id the space was opened with (none: ""); the decoration queries send it. */
    val previewId: String?
        get() = PreviewState.previewId.ifEmpty { null }

    private var snapshot: MetaGallery? = null

    private val collections: Map<GalleryAssetKind, GalleryAssetCollection> =
        GalleryAssetKind.values().associateWith {
            if (it == GalleryAssetKind.ORNAMENT) GalleryOrnamentAssetCollection(this) else GalleryAssetCollection(it, this)
        }

    /** The room's ornament types (decorationType), one ornament sub-tab each. */
    val ornamentTypes: List<String>
        @JvmName("ornamentTypesValue") get() = DecorationTypeMapper.decorationTypes()

    val metaGallery: MetaGallery?
        get() = gallery

    fun getGallery(): MetaGallery? = gallery
    fun gallery(): MetaGallery? = gallery
    fun currentGallery(): MetaGallery? = gallery
    fun getCurrentGallery(): MetaGallery? = gallery
    fun metaGallery(): MetaGallery? = gallery
    fun getOrnamentTypes(): List<String> = ornamentTypes

    fun getCollection(kind: GalleryAssetKind): GalleryAssetCollection = collections.getValue(kind)
    fun getAssetCollection(kind: GalleryAssetKind): GalleryAssetCollection = getCollection(kind)
    fun assetCollection(kind: GalleryAssetKind): GalleryAssetCollection = getCollection(kind)
    fun collectionOf(kind: GalleryAssetKind): GalleryAssetCollection = getCollection(kind)
    fun collection(kind: GalleryAssetKind): GalleryAssetCollection = getCollection(kind)
    fun sectionOf(kind: GalleryAssetKind): GalleryAssetCollection = getCollection(kind)

    /** The ornaments placed in the gallery. */
    fun ornaments(): List<GalleryAsset> = gallery?.ornaments ?: emptyList()

    fun isLoaded(): Boolean = gallery != null

    /**
     * Takes the gallery the engine's room detail built when none is held yet; a gallery already
     * held gets its title and introduction (with their review state) fetched again, blocking.
     */
    fun load() {
        val current = gallery
        if (current == null) {
            gallery = GalleryCache.latest()
            return
        }
        val texts = RepositoryFactory.repository.loadGalleryTexts(current.roomId)
        current.title = texts.first
        current.introduction = texts.second
    }

    /** The backpack changed (a prop was used): every kind loads again from page 1 when shown. */
    fun refresh() {
        collections.values.forEach { it.invalidate() }
    }

    /** The room detail the gallery was built from. */
    fun loadResponse(): MobileGalleryRoomDetailQueryResult? = gallery?.metaData

    /**
     * The engine's space detail (a gallery room detail): a gallery of another room, or the first
     * one, is built from it; the gallery held for the same room keeps its edits and takes the new
     * detail (likes, heat, cards left).
     */
    fun handleMessage(message: JSONObject) {
        val detail = JSON.toJavaObject(message, MobileGalleryRoomDetailQueryResult::class.java) ?: return
        val roomId = detail.galleryRoomModel?.roomId ?: return
        DecorationTypeMapper.update(detail.ornamentTypeList, detail.maxSpaceOrnamentSize)
        val current = gallery
        if (current != null && current.roomId == roomId) {
            current.metaData = detail
            current.updateHeatUpCardCount(detail.doubleCardNum ?: current.heatUpCardCount)
            return
        }
        gallery = MetaGallery(roomId).also {
            it.metaData = detail
            it.init()
            GalleryCache.put(it)
        }
    }

    /** Decorating ended (the sheet closed): there is nothing to roll back to any more. */
    fun close() {
        snapshot = null
    }

    fun saveSnapshot() {
        snapshot = gallery?.copy()
    }

    /** Puts the gallery back as saveSnapshot() found it; nothing without a snapshot. */
    fun restoreSnapshot() {
        val saved = snapshot ?: return
        gallery?.restoreFrom(saved) ?: run { gallery = saved.copy() }
    }
}
