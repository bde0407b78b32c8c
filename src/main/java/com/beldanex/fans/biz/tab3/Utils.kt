/*
 * Conversions of the gallery space between the back end's models and the screens' items.
 */
package com.beldanex.fans.biz.tab3

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.beldanex.fans.biz.tab3.base.CollectibleCategory
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.asset.GalleryRoomAssetModel

object Utils {
    /** The bundled picture of a user level, as a path in the app's assets. */
    fun getLevelImageAsset(level: Int): String = "gallery/level/user_level_$level.png"

    fun getLevelIconPath(level: Int): String = getLevelImageAsset(level)

    /** Leaving a scene: the gallery kept for its room goes. */
    fun clearScene(sceneKey: String?) {
        GalleryCache.remove(sceneKey)
    }

    /** The gallery as the engine's OnLoadGallery takes it. */
    object GalleryConverter {
        fun toJson(gallery: MetaGallery): JSONObject {
            val json = JSONObject()
            json["roomId"] = gallery.roomId
            json["title"] = gallery.title?.value
            json["introduction"] = gallery.introduction?.value
            json["showIdCard"] = gallery.isIDCardShow
            gallery.space?.let { json["space"] = assetJson(it) }
            gallery.floor?.let { json["floor"] = assetJson(it) }
            gallery.wallpaper?.let { json["wallpaper"] = assetJson(it) }
            gallery.pedestal?.let { json["pedestal"] = assetJson(it) }
            json["medals"] = JSONArray().apply { gallery.medals.forEach { add(assetJson(it)) } }
            json["spaceId"] = gallery.space?.id
            json["decoratedOrnamentList"] = JSONArray().apply { gallery.ornaments.forEach { add(ornamentJson(it)) } }
            json["showcases"] = JSONArray().apply {
                gallery.cards.forEach { card ->
                    add(JSONObject().also {
                        it["id"] = card.cardId
                        it["index"] = card.index
                        it["key"] = card.getCollectible()?.id
                        it["path"] = card.asset?.resource?.path
                    })
                }
            }
            return json
        }

        /** Keeps the gallery for the space's DataProvider and gives its JSON. */
        fun cacheGallery(gallery: MetaGallery): JSONObject {
            GalleryCache.put(gallery)
            return toJson(gallery)
        }

        fun assetJson(asset: GalleryAsset): JSONObject = JSONObject().also {
            it["id"] = asset.id
            it["path"] = asset.resource.path
        }

        /** A placed ornament with its resource and transform, as the scene places it. */
        fun ornamentJson(ornament: GalleryAsset): JSONObject = JSONObject().also {
            it["decorationType"] = ornament.ornamentType ?: ""
            it["decorationName"] = ornament.name
            it["decorationUniqueId"] = ornament.id
            it["resourceUrl"] = ornament.resource.url
            it["resourceFileId"] = ornament.resource.fileId
            it["resourceMd5"] = ornament.resource.md5
            it["rotation"] = ornament.rotation
            it["position"] = ornament.position
            it["scale"] = ornament.scale
            it["thumbnailUrl"] = ornament.thumbnailUrl
        }
    }

    /** The picture quality the engine loads a collectible at. */
    enum class QualityType { HD }

    object CollectibleMapper {
        /** A gallery-room asset as an arrange item; a missing like count counts as 0. */
        fun toCollectibleItem(model: GalleryRoomAssetModel): CollectibleItem = CollectibleItem(
            model.key,
            CollectibleCategory.of(model.skuType),
            model.thumbnailUrl,
            model.heatStr ?: "",
            model.heatDetailUrl,
            model.heatIsPositive == true,
            model.thumbNum ?: 0,
            model.thumbNumStr ?: ""
        ).apply { modelUrl = model.resourceUrl }

        /**
         * A chosen collectible as the engine places it in the gallery: its slot, kind and picture
         * at the asked quality.
         */
        fun toGalleryItem(item: CollectibleItem, index: Int, quality: QualityType): JSONObject = JSONObject().apply {
            put("id", item.id)
            put("index", index)
            put("type", item.type?.name)
            put("imageUrl", item.imageUrl)
            put("quality", quality.name)
        }
    }
}
