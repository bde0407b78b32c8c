/*
 * Binds a GalleryAsset to a grid cell, choosing ornament-specific or general rendering by the
 * holder's asset kind and the cell's view type. Selection is decided by matching asset IDs against
 * the assets that the current gallery from dataProvider reports for that kind, so an asset shows
 * as in use wherever it appears. After binding, the holder registers itself on the asset, and
 * later state and progress callbacks are forwarded to the cell.
 */
package com.beldanex.fans.biz.tab3

import android.graphics.Color
import android.view.View
import com.beldanex.kui.GridView

/**
 * 画廊资产Cell的ViewHolder.
 */
class GalleryViewHolder(itemView: View,
                        private val assetKind: GalleryAssetKind?,
                        private val dataProvider: DataProvider): GridView.GridViewHolder<GalleryAsset>(itemView), GalleryAsset.AssetCallback {
    private var boundAsset: GalleryAsset? = null

    /**
     * Forwarded only when the cell is a GalleryCellView; any other cell ignores the update.
     */
    override fun onStateChanged(status: GalleryState) {
        (this.itemView as? GalleryCellView)?.downLoadState = status
    }

    override fun onLoadProgress(progress: Int) {
        (this.itemView as? GalleryCellView)?.updateLoadProgress(progress)
    }

    override fun bind(asset: GalleryAsset, selectIndex: Int, dataIndex: Int) {
        super.bind(asset, selectIndex, dataIndex)
        var downloadStatus = asset.downloadState()
        // Ornament cells first show a placement status label, which is replaced by the in-use
        // label if the asset is among the current ornaments; they are never highlighted.
        if (assetKind == GalleryAssetKind.ORNAMENT && itemView is GalleryOrnamentCellView) {
            val ornamentCellView = itemView as GalleryOrnamentCellView
            val assetList = this.getAssetsForKind()
            if (asset.ornamentStatus() === GalleryAsset.OrnamentStatus.AVAILABLE) {
                ornamentCellView.setStatueView("添加", 16f, Color.parseColor("#FCE2B9"))
            } else if (asset.ornamentStatus() === GalleryAsset.OrnamentStatus.UNAVAILABLE) {
                ornamentCellView.setStatueView("距离墙壁过远", 14f, Color.GRAY)
            } else {
                ornamentCellView.setStatueView("当前空间不可放置", 14f, Color.GRAY)
            }
            if (assetList.isNotEmpty()) {
                val assetCell = assetList.firstOrNull { (it.assetId() == asset.assetId()) }
                if (assetCell == null) ornamentCellView.setSelection(false, "") else ornamentCellView.setStatueView("使用中>", 14f, Color.GRAY)
            } else {
                ornamentCellView.setSelection(false, "")
            }
            if (asset.isNew()) ornamentCellView.showNewTag() else ornamentCellView.hideNewTag()
            ornamentCellView.updateTitle(asset.title())
            ornamentCellView.setThumbnailImageUrl(asset.thumbnailUrl())
            ornamentCellView.setHighlight(false)
        } else if (this.itemView is GalleryCellView) {
            val itemView = this.itemView as GalleryCellView
            // A finished download displays as normal unless the asset is also in use, in which
            // case it becomes SELECTED below.
            if (asset.downloadState() === GalleryState.DOWNLOAD_SUCCEEDED) {
                downloadStatus = GalleryState.NORMAL
            }
            val assetList = this.getAssetsForKind()
            // 勋章仅在下载中且未满3个时可高亮，已选中的资产始终可高亮
            var canHighlight = !(assetKind == GalleryAssetKind.MEDAL
                    && (asset.downloadState() !== GalleryState.DOWNLOADING || assetList.size >= 3))

            if (assetList.isNotEmpty()) {
                val assetCell = assetList.firstOrNull { (it.assetId() == asset.assetId()) }
                if (assetCell == null) {
                    itemView.setSelection(false, "")
                } else {
                    if (assetKind == GalleryAssetKind.MEDAL) {
                        // Medal cells show their 1-based position among the current medals, so the
                        // first medal in use is labelled 1; selection is marked only once that
                        // entry's download has succeeded.
                        val index = assetList.indexOf(assetCell)
                        if (assetCell.downloadState() === GalleryState.DOWNLOAD_SUCCEEDED) {
                            downloadStatus = GalleryState.SELECTED
                            if (index >= 0) itemView.setSelection(true, (index + 1).toString()) else itemView.setSelection(true, "")
                        }
                    } else {
                        if (assetCell.downloadState() === GalleryState.DOWNLOAD_SUCCEEDED) {
                            downloadStatus = GalleryState.SELECTED
                            itemView.setSelection(true, "")
                        }
                    }
                    canHighlight = true
                }
            } else {
                itemView.setSelection(false, "")
            }
            itemView.downLoadState = downloadStatus
            if (asset.isNew()) itemView.showNewTag() else itemView.hideNewTag()
            itemView.updateTitle(asset.title())
            itemView.setThumbnailImageUrl(asset.thumbnailUrl())
            // Highlights when allowed and either this is the selected grid position or the asset
            // is in use with a finished download; for example, with three medals in use, an
            // unselected medal stays unhighlighted even at selectIndex.
            if (canHighlight && (selectIndex == dataIndex || downloadStatus === GalleryState.SELECTED)) {
                itemView.setHighlight(true)
            } else {
                itemView.setHighlight(false)
            }
        }
        // Registered on every bind, so that progress and state changes for the asset reach this
        // holder; the asset it showed before stops reporting to it.
        boundAsset?.takeIf { it !== asset && it.callback() === this }?.setCallback(null)
        asset.registerCallback(this)
        boundAsset = asset
    }

    /**
     * Returns the in-use assets for this kind. Single-slot kinds give a list of zero or one item,
     * ornaments and medals give the gallery's lists, and a null kind falls to the medal branch. An
     * absent gallery gives an empty list.
     */
    fun getAssetsForKind(): ArrayList<GalleryAsset> {
        val gallery = dataProvider.currentGallery() ?: return ArrayList()

        return when (assetKind) {
            GalleryAssetKind.SPACE -> gallery.currentSpace()?.let { arrayListOf(it) } ?: ArrayList()
            GalleryAssetKind.FLOOR -> gallery.currentFloor()?.let { arrayListOf(it) } ?: ArrayList()
            GalleryAssetKind.WALLPAPER -> gallery.currentWallpaper()?.let { arrayListOf(it) } ?: ArrayList()
            GalleryAssetKind.PEDESTAL -> gallery.currentPedestal()?.let { arrayListOf(it) } ?: ArrayList()
            GalleryAssetKind.ORNAMENT -> gallery.currentOrnaments()
            else -> gallery.currentMedals()
        }
    }
}
