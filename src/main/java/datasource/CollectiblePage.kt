/*
 * One page of the user's collectibles for the gallery: the assets, whether more pages follow and
 * which page this is.
 */
package datasource

import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.asset.GalleryRoomAssetModel

class CollectiblePage(
    private val items: List<GalleryRoomAssetModel>,
    private val hasMore: Boolean,
    private val pageNum: Int
) {
    fun getItems(): List<GalleryRoomAssetModel> = items

    fun hasMore(): Boolean = hasMore

    fun getPageNum(): Int = pageNum
}
