/*
 * Reports the fixed index as downloaded through the asset's callback, when one exists.
 */
package com.beldanex.fans.biz.tab3

/**
 * Notifies the asset's callback with the given index.
 */
class GalleryAssetNotifier(private val asset: GalleryAsset, private val index: Int) {
    operator fun invoke() {
        asset.callback()?.onItemDownloaded(index)
    }
}
