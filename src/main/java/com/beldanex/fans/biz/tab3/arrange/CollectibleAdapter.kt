/*
 * Grid adapter of collectible cells (CellView bound by ViewHolder) over a CollectibleAdapter.Source:
 * the picker page's loaded items with the user's picks (AdapterParams), or the sort screen's picks
 * in their order (CollectibleSource). A cell's badge is its item's place in the source's selection.
 */
package com.beldanex.fans.biz.tab3.arrange

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.beldanex.fans.biz.tab3.CollectibleItem
import com.beldanex.kui.GridView

/** Hears a cell's tap after the grid has handled it. */
fun interface ClickDelegate {
    fun onClick(view: View?)
}

class CollectibleAdapter(private val source: Source) :
    GridView.GridAdapter<ViewHolder, CollectibleItem>(), ClickDelegate {

    interface Source {
        val context: Context

        /** The items shown, in grid order. */
        val items: List<CollectibleItem>

        /** The picked items; the first is the main one. */
        val selection: List<CollectibleItem>

        /** Picked cells are highlighted. */
        val highlightEnabled: Boolean

        fun hasMore(): Boolean
    }

    fun getContext(): Context = source.context

    fun getRecyclerView(): RecyclerView? = gridView

    /** -1 when the item is not picked. */
    fun getSelectionIndex(item: CollectibleItem): Int = source.selection.indexOf(item)

    fun isHighlightEnabled(): Boolean = source.highlightEnabled

    override fun getItem(position: Int): CollectibleItem = source.items[position]

    // Picks are many at once and kept by the source, not the grid's single selection.
    override fun isSelectable(position: Int): Boolean = false

    override fun canLoadMore(): Boolean = source.hasMore()

    override fun getItemCount(): Int = source.items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(CellView(parent.context), this)

    // The grid's listener already hears the tap (it toggles the pick), so the cell needs nothing more.
    override fun onClick(view: View?) {
    }
}

/** The picker page's source: the loaded page items of dataCollection and its picks. */
class AdapterParams(
    private val dataCollection: DataCollection,
    override val context: Context
) : CollectibleAdapter.Source {
    override val items: List<CollectibleItem> get() = dataCollection.selectedItems
    override val selection: List<CollectibleItem> get() = dataCollection.selection
    override val highlightEnabled = true
    override fun hasMore(): Boolean = dataCollection.hasMore
}

/** The sort screen's source: the picks themselves, in the order being sorted. */
class CollectibleSource(
    private val collectibles: List<CollectibleItem>,
    override val context: Context
) : CollectibleAdapter.Source {
    override val items: List<CollectibleItem> get() = collectibles
    override val selection: List<CollectibleItem> get() = collectibles
    override val highlightEnabled = false
    override fun hasMore(): Boolean = false
}
