/*
 * A grid of gallery assets built on the kui GridView. It picks default item insets by asset kind
 * and adds a 2dp spacing decoration around each cell. The adapter sizes each cell from the grid's
 * width and span count, pads medal cells by 20dp, and makes ornament cells 1.4 times taller than
 * they are wide.
 */
package com.beldanex.fans.biz.tab3

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.beldanex.fans.R
import com.beldanex.kui.BaseRecyclerView
import com.beldanex.kui.ContentInsets
import com.beldanex.kui.DensityUtils
import com.beldanex.kui.GridView

class GalleryGridView(context: Context) : GridView<GalleryViewHolder, GalleryAsset>(context) {

    override fun init(
        adapter: GridView.GridAdapter<GalleryViewHolder, GalleryAsset>,
        listener: BaseRecyclerView.LoadMoreListener,
        itemInsets: ContentInsets?,
        itemSpan: Int
    ) {
        var itemInsets = itemInsets
        // The defaults apply only when the caller passes no insets. Ornament grids drop the top
        // inset, while every other kind gets 12dp on all sides.
        if (itemInsets == null) {
            val inset = DensityUtils.dp2px(12)
            itemInsets = if ((adapter as? GalleryAdapter)?.assetKind == GalleryAssetKind.ORNAMENT) {
                ContentInsets(inset,0,inset,inset)
            } else {
                ContentInsets(inset, inset, inset, inset)
            }
        }
        super.init(adapter, listener, itemInsets, itemSpan)
        addItemDecoration(ItemSpacingDecoration())
    }

    override fun initViews() {
        super.initViews()
    }

    /**
     * Subclasses supply assetKind and cellStyle. These decide which cell view is created and are
     * passed to every GalleryViewHolder.
     */
    abstract class GalleryAdapter : GridView.GridAdapter<GalleryViewHolder, GalleryAsset>() {
        abstract val assetKind: GalleryAssetKind
        abstract val cellStyle: DataProvider
        override fun onBindViewHolder(holder: GalleryViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            //think: cell高度
            val params = holder.itemView.layoutParams
            // Despite its name, this value is the usable row width: the layout width minus the
            // grid's start and end padding. For example, 1080 − 36 − 36 = 1008. With 3 spans that
            // gives 336, and with a 6px item paddingLeft the height becomes 336 − 12 = 324.
            val cellHeight =
                (layoutManager?.width ?: 0) - (gridView?.paddingStart ?: 0) - (gridView?.paddingEnd
                    ?: 0)
            val span = cellHeight / (layoutManager?.spanCount ?: 1)
            //注意，padding也要加上
            val height = span - 2 * holder.itemView.paddingLeft
            // Before layout the width is 0, so the height comes out non-positive and the params
            // are left alone.
            if (height > 0) {
                params.height = height
                holder.itemView.layoutParams = params
            }

            if (assetKind == GalleryAssetKind.MEDAL) {
                //勋章设置Cell Padding
                holder.itemView.findViewById<View>(R.id.cell_content)?.apply {
                    val pad = DensityUtils.dp2px(20)
                    setPadding(pad, pad, pad, pad)
                }
            }else if(assetKind == GalleryAssetKind.ORNAMENT && height > 0){
                //ornament 外框的高度为宽度的1.4倍
                params.height = (height.toFloat()*1.4f).toInt()
                // For ornaments, the height is scaled after the guard, so 324 becomes 453 and is
                // applied again.
                holder.itemView.layoutParams = params
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryViewHolder {
            // Ornament assets get their own cell class, and every other kind shares
            // GalleryCellView.
            val cellView: View = if (assetKind == GalleryAssetKind.ORNAMENT) {
                GalleryOrnamentCellView(parent.context)
            } else {
                GalleryCellView(parent.context)
            }

            // MATCH_PARENT here is only a starting value, because onBindViewHolder overwrites the
            // height on every bind.
            val lp = ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.MATCH_PARENT,
                ViewGroup.MarginLayoutParams.MATCH_PARENT
            )
            cellView.layoutParams = lp
            return GalleryViewHolder(cellView, assetKind, cellStyle)

        }
    }
}
