/*
 * Binds a CollectibleItem into a CellView grid cell. The image is scaled to 256 width, and the
 * heat text, colour and icon are set by how hot the item is. The like count appears only when
 * positive, and the heat group is hidden in restricted safe mode. The selection badge is read from
 * the owning CollectibleAdapter, which is found by unwrapping the BaseRecycleAdapterWrapper that
 * actually holds this holder. Cell clicks go to the delegate, and taps on the heat area open the
 * item's heat link. The adapter can call updateSelection to refresh only the badge without a full
 * rebind.
 */
package com.beldanex.fans.biz.tab3.arrange

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.beldanex.fans.R
import com.beldanex.fans.biz.tab3.CollectibleItem
import com.beldanex.fans.biz.tab3.FeatureFlags
import com.beldanex.fans.biz.tab3.IconUtil
import com.beldanex.fans.pagerouter.PageRouteManager
import com.beldanex.kui.BaseRecycleAdapterWrapper
import com.beldanex.kui.GridView

class ViewHolder(
    itemView: View,
    val delegate: ClickDelegate
) : GridView.GridViewHolder<CollectibleItem>(itemView) {

    override fun bind(item: CollectibleItem, oldIndex: Int, newIndex: Int) {
        super.bind(item, oldIndex, newIndex)

        (itemView as? CellView)
            ?.let { view ->
                view.collectibleView?.setType(item.getType())
                view.collectibleView?.setImageUrl(
                    IconUtil.scaleUrl(
                        item.getImageUrl(),
                        IconUtil.Scale.SCALE_256W
                    )
                )
                // An empty heat text shows "-" so the cell never renders a blank label.
                val heatText = item.getHeatText().let {
                    if (it.isEmpty()) {
                        "-"
                    } else {
                        it
                    }
                }
                view.heatText?.setText(heatText)
                // The text colour and the fire icon below both switch on isHot, so hot and non-hot
                // items stay visually consistent.
                view.heatText?.setTextColor(Color.parseColor(if (item.isHot()) "#FF7070" else "#84C6DC"))
                view.heatIcon?.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        view.context.resources,
                        if (item.isHot()) R.drawable.ic_gallery_hot_fire else R.drawable.ic_gallery_blue_fire,
                        null
                    )
                )

                // A like count of zero or less hides the whole like group. Otherwise the trimmed
                // text gets a "×" prefix, so " 12 " becomes "×12".
                if (item.getLikeCount() <= 0) {
                    view.likeLayout?.visibility = View.GONE
                    view.likeIcon?.visibility = View.GONE
                    view.likeText?.visibility = View.GONE
                } else {
                    view.likeLayout?.visibility = View.VISIBLE
                    view.likeIcon?.visibility = View.VISIBLE
                    view.likeText?.visibility = View.VISIBLE
                    val likeText = "×" + item.getLikeCountText().trim()
                    view.likeText?.setText(likeText)
                }

                // Each branch sets every view explicitly because recycled cells keep the
                // visibility they had for a previous item.
                if (FeatureFlags.isSafeMode && !FeatureFlags.isCommentVisibleInSafeMode) {
                    view.heatLayout?.visibility = View.GONE
                    view.heatIcon?.visibility = View.GONE
                    view.heatText?.visibility = View.GONE
                    view.arrowIcon?.visibility = View.GONE
                } else {
                    view.heatLayout?.visibility = View.VISIBLE
                    view.heatIcon?.visibility = View.VISIBLE
                    view.heatText?.visibility = View.VISIBLE
                    view.arrowIcon?.visibility = View.VISIBLE
                }

                // If the inner adapter is not a CollectibleAdapter, no heat click listener is set
                // and the badge is not updated.
                val adapter = bindingAdapter
                    ?.let { it as? BaseRecycleAdapterWrapper<*> }
                    ?.getInnerAdapter() as? CollectibleAdapter
                if (adapter != null) {
                    view.heatLayout?.setOnClickListener {
                        openItem(adapter, item, it)
                    }

                    val selection = adapter.getSelectionIndex(item)
                    val selected = selection >= 0
                    // A selection index of -1 means the item is unselected. Index 0 shows the main
                    // label, and any other index n shows n+1, so the second pick shows "2".
                    val value = if (selection == 0)
                        view.context.getString(R.string.fans_arrange_main_string)
                    else
                        (selection + 1).toString()
                    view.setSelection(selected, value)
                    // The highlight appears only when the adapter enables it and the item is
                    // selected.
                    view.setHighlight(adapter.isHighlightEnabled() && selected)
                }
            }
    }

    /**
     * This uses the same index-to-label mapping as bind but leaves the highlight untouched.
     */
    fun updateSelection(selection: Int) {
        (itemView as? CellView)
            ?.let { view ->
                val selected = selection >= 0
                val value = if (selection == 0)
                    view.context.getString(R.string.fans_arrange_main_string)
                else
                    (selection + 1).toString()
                view.setSelection(selected, value)
            }
    }

    override fun onClick(itemView: View?) {
        super.onClick(itemView)
        // The base handling runs first, then the click is forwarded to the delegate.
        delegate.onClick(itemView)
    }

    companion object {
        /**
         * This opens the item's heat link through the router, using the adapter's context.
         */
        fun openItem(adapter: CollectibleAdapter, item: CollectibleItem, view: View) {
            PageRouteManager.gotoPage(adapter.getContext() as android.app.Activity, android.net.Uri.parse(item.getHeatLink()))
        }
    }
}
