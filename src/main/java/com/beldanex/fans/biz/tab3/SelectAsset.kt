/*
 * Applies a tap on a gallery asset to the current gallery. Non-medal kinds fill one slot each, and
 * medals toggle in and out of a list capped at three. Collection updates run on the IO dispatcher.
 * The UI is notified only if the asset has downloaded and is still the decorator's selected asset
 * afterwards.
 */
package com.beldanex.fans.biz.tab3

import com.beldanex.fans.basic.util.StringUtils
import com.beldanex.fans.util.ToastUtil2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MetaGalleryDecorator.RecyclerViewListener.selectAsset(asset: GalleryAsset, decorator: MetaGalleryDecorator) {
    StringBuilder().append("itemSelect asset:").append(asset)
    // With no current gallery, the tap is dropped silently.
    val currentGallery = decorator.dataProvider.currentGallery() ?: return
    val collection = decorator.dataProvider.getAssetCollection(kind)
    if (kind != GalleryAssetKind.MEDAL) {
        // 非勋章
        val selectedAsset = when (kind) {
            // The listener's kind picks which slot to compare against. The else branch covers
            // every remaining kind, not only ornaments.
            GalleryAssetKind.SPACE -> decorator.dataProvider.currentGallery()?.space
            GalleryAssetKind.FLOOR -> decorator.dataProvider.currentGallery()?.floor
            GalleryAssetKind.WALLPAPER -> decorator.dataProvider.currentGallery()?.wallpaper
            else -> decorator.dataProvider.currentGallery()?.ornaments?.firstOrNull()
        }
        // 防止重复选择逻辑
        if (selectedAsset != null && selectedAsset.id == asset.id) {
            // Tapping the asset already applied to the slot does nothing.
            return
        }
        // Suspends until the update finishes, so the checks below see its result.
        withContext(Dispatchers.IO) {
            updateCollection(collection, asset)
        }
        // 当前选中的下载成功才更新UI
        if (asset.state == GalleryState.DOWNLOAD_SUCCEEDED &&
            StringUtils.isEqual(asset.id, decorator.selectedAsset?.id)
        ) {
            // Selection is checked again because another asset may have been picked while the IO
            // work ran.
            notifyAssetLoad(asset, true)
        }
    } else {
        // 勋章逻辑
        val alreadySelect = findAssetById(asset.id)
        // 已经选中的直接移除
        if (alreadySelect != null) {
            // Tapping a medal already shown removes it.
            currentGallery.medals.remove(alreadySelect)
            notifyAssetLoad(alreadySelect, false)
        } else {
            // With two medals shown, a third can be added. With three, the toast below shows
            // instead.
            if (currentGallery.medals.size < 3) {
                withContext(Dispatchers.IO) {
                    updateCollection(collection, asset)
                }
                if (asset.state == GalleryState.DOWNLOAD_SUCCEEDED &&
                    StringUtils.isEqual(asset.id, decorator.selectedAsset?.id)
                ) {
                    // The medal joins the list only once it has downloaded and is still selected;
                    // otherwise the list stays unchanged.
                    currentGallery.medals.add(asset)
                    notifyAssetLoad(asset, true)
                }
            } else {
                ToastUtil2.showToast("最多可展示3枚徽章")
            }
        }
    }
}
