/*
 * Conversions of the gallery space between the back end's models and the screens' items.
 */
package com.beldanex.fans.biz.tab3

import com.beldanex.fans.biz.tab3.base.CollectibleCategory
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.asset.GalleryRoomAssetModel

object Utils {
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
        )
    }
}
