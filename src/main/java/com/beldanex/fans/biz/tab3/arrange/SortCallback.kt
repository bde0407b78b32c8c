/*
 * Drag-to-sort of the chosen collectibles in a grid: a long press picks a cell up (reported once
 * per drag), a move swaps it step by step through the list, and the cells between the old and the
 * new place are told to renumber themselves. Swiping does nothing.
 */
package com.beldanex.fans.biz.tab3.arrange

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.beldanex.fans.biz.tab3.CollectibleItem
import java.util.Collections

class SortCallback(
    private val items: MutableList<CollectibleItem>,
    private val onRangeChanged: (Int, Int) -> Unit,
    private val onDragStart: () -> Unit
) : ItemTouchHelper.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        return makeMovementFlags(dragFlags, 0)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return move(recyclerView.adapter, viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
    }

    /** Moves the item at from to to; false (and nothing changes) when either is outside the list. */
    fun move(adapter: RecyclerView.Adapter<*>?, from: Int, to: Int): Boolean {
        if (from !in items.indices || to !in items.indices) return false
        if (from < to) {
            for (i in from until to) Collections.swap(items, i, i + 1)
        } else {
            for (i in from downTo to + 1) Collections.swap(items, i, i - 1)
        }
        adapter?.notifyItemMoved(from, to)
        onRangeChanged(minOf(from, to), maxOf(from, to))
        return true
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            onDragStart()
        }
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun isLongPressDragEnabled(): Boolean = true

    override fun isItemViewSwipeEnabled(): Boolean = false
}
