/*
 * One showcase (card) of the gallery room: its id, the collectible shown on it, its model resource
 * and the heat-bonus text a double-heat card changes.
 */
package com.beldanex.fans.biz.tab3

import com.beldanex.fans.biz.tab3.base.CollectibleCategory
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.room.GalleryRoomShowcaseModel

class GalleryCardItem(
    val cardId: String,
    val index: Int,
    private var collectible: CollectibleItem?,
    /** The collectible's model as the scene downloads it; null for an empty showcase. */
    val asset: GalleryAsset?,
    private var desc: String,
    /** What the showcase shows, with the page that tells about it. */
    val collection: Collection? = null
) {
    class Collection(val key: String, val detailUrl: String?)

    fun getCollectible(): CollectibleItem? = collectible

    /** Puts a collectible on the showcase, or empties it with null. */
    fun setItem(item: CollectibleItem?) {
        collectible = item
    }

    fun updateDesc(text: String) {
        desc = text
    }

    /** The bonus text shown on the card; empty when it has none. */
    fun displayText(): String = desc

    companion object {
        fun from(model: GalleryRoomShowcaseModel): GalleryCardItem {
            val collectible = model.key?.let {
                CollectibleItem(
                    it,
                    CollectibleCategory.of(model.skuType),
                    model.thumbnailUrl,
                    model.heatStr ?: "",
                    model.heatDetailUrl,
                    model.heatIsPositive == true,
                    model.thumbNum ?: 0,
                    model.thumbNumStr ?: ""
                ).apply { modelUrl = model.resourceUrl }
            }
            val asset = model.key?.let {
                GalleryAsset.of(
                    GalleryAssetKind.PEDESTAL, it, model.title ?: model.nftName, model.thumbnailUrl,
                    model.resourceFileId, model.resourceUrl, model.resourceMd5
                )
            }
            return GalleryCardItem(
                model.showcaseId.orEmpty(), model.index ?: 0, collectible, asset,
                if (model.hasBonus == true) model.bonusCoefficientStr.orEmpty() else "",
                model.key?.let { Collection(it, model.detailJumpUrl) }
            )
        }
    }
}
