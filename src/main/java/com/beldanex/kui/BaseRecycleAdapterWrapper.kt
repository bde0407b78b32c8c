/*
 * Lays out a RecyclerView as header views, then the items of a wrapped adapter, then footer views,
 * and translates positions and view types between that combined list and the wrapped adapter. View
 * types are encoded in bands near Int.MIN_VALUE, so onCreateViewHolder can tell a header, a footer
 * or a shifted wrapped type apart. A data observer registered on the wrapped adapter forwards its
 * changes shifted by the header count, then asks an attached BaseRecyclerView whether more data is
 * needed. setWrappedAdapter must run before positions or view types are requested, and
 * onAttachedToRecyclerView must run before the observer fires.
 */
package com.beldanex.kui

import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class BaseRecycleAdapterWrapper<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    private lateinit var recyclerView: RecyclerView
    private var adapter: RecyclerView.Adapter<VH>? = null
    /**
     * Header types are this offset plus the header index; footer types start ten higher and
     * wrapped types twenty higher. For example, the second header gets Int.MIN_VALUE + 1.
     */
    private val headerTypeOffset = Integer.MIN_VALUE
    private val footerTypeOffset = Integer.MIN_VALUE + 10
    private val wrappedTypeOffset = Integer.MIN_VALUE + 20
    /**
     * Type offset per wrapped adapter class, computed from the map size at registration: the first
     * class gets Int.MIN_VALUE + 20 and the next Int.MIN_VALUE + 120.
     */
    private val adapterTypeOffsets: ArrayMap<Class<*>, Int> = ArrayMap<Class<*>, Int>()
    private val headerViews = ArrayList<View>()
    private val footerViews = ArrayList<View>()

    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            notifyDataSetChanged()
            refreshContentVisibility()
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            super.onItemRangeChanged(positionStart, itemCount)
            for (i in 0 until itemCount) {
                // Each changed item is forwarded on its own, with payload 0 and shifted past the
                // headers: with one header, a change at 2 becomes position 3.
                notifyItemChanged(headerCount + positionStart + i, 0)
            }
            refreshContentVisibility()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            super.onItemRangeInserted(positionStart, itemCount)
            notifyItemRangeInserted(positionStart + headerCount, itemCount)
            refreshContentVisibility()
        }

        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount)
            val headerSize = headerCount
            val flag = 0
            // Moves are forwarded as a range change, not as a move: with one header, moving one
            // item from 0 to 3 yields a change starting at 1 that covers 5 positions.
            notifyItemRangeChanged(minOf(fromPosition, toPosition) + headerSize, headerSize + itemCount + maxOf(fromPosition, toPosition), flag)
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            super.onItemRangeRemoved(positionStart, itemCount)
            notifyItemRangeRemoved(positionStart + headerCount, itemCount)
        }
    }

    /**
     * Throws NullPointerException until setWrappedAdapter has stored an adapter.
     */
    val wrappedAdapter: RecyclerView.Adapter<*>
        get() = adapter!!
    val headerCount: Int get() = headerViews.size
    private val footerCount: Int get() = footerViews.size
    /**
     * Null-safe count for places where no adapter may be set yet, unlike wrappedAdapter.
     */
    private val wrappedItemCount: Int get() = if (adapter == null) 0 else wrappedAdapter.itemCount

    /**
     * 在recyclerView内容无法填满屏幕时检测是否需要继续加载
     */
    private fun refreshContentVisibility() {
        // Only a visible BaseRecyclerView is asked; recyclerView is lateinit, so this needs
        // onAttachedToRecyclerView to have run.
        if (recyclerView is BaseRecyclerView && recyclerView.visibility == View.VISIBLE) {
            (recyclerView as BaseRecyclerView).checkContentShowEnough()
        }
    }

    fun getInnerAdapter(): RecyclerView.Adapter<VH>? = adapter

    fun addFooterView(view: View) {
        footerViews.add(view)
        notifyItemRangeInserted(itemCount - 1, 1)
    }

    fun addHeaderView(view: View) {
        headerViews.add(view)
        notifyItemRangeInserted(headerCount - 1, 1)
    }


    /**
     * Maps a combined position to a type: with 2 headers and 5 items, position 8 is footer index 1
     * and returns footerTypeOffset + 1.
     */
    override fun getItemViewType(position: Int): Int {
        val offset = headerCount
        if (position < offset) {
            return headerTypeOffset + position
        }
        val adapterCount = wrappedAdapter.itemCount
        return if (position < offset + adapterCount) {
            getWrappedTypeOffset() + wrappedAdapter.getItemViewType(position - offset)
        } else footerTypeOffset + position - offset - adapterCount
    }

    private fun getWrappedTypeOffset(): Int {
        return if (adapter == null) {
            0
        } else (adapterTypeOffsets[wrappedAdapter::class.java] ?: 0)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }


    /**
     * Header and footer holders already carry their view, so only positions in the wrapped range
     * are bound, after the header offset is removed.
     */
    override fun onBindViewHolder(holder: VH, position: Int) {
        val offset = headerCount
        if (position < offset) {
            return
        }
        if (position < offset + wrappedItemCount) {
            adapter!!.onBindViewHolder(holder, position - offset)
            return
        }
    }

    /**
     * Decodes a type by band: headers fall below headerTypeOffset + headerCount and footers below
     * footerTypeOffset + footerCount. Anything else goes back to the wrapped adapter with its
     * class offset removed, so Int.MIN_VALUE + 20 returns as type 0 for the first class.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val vh =
            if (viewType < headerTypeOffset + headerCount) {
                WrapperViewHolder(headerViews[viewType - headerTypeOffset])
            } else if (viewType < footerTypeOffset + footerCount) {
                WrapperViewHolder(footerViews[viewType - footerTypeOffset])
            } else {
                wrappedAdapter.onCreateViewHolder(parent, viewType - getWrappedTypeOffset())
            }
        return vh as VH
    }

    fun removeFooterView(view: View) {
        val footerIndex = footerViews.indexOf(view)
        if (footerIndex >= 0) {
            footerViews.removeAt(footerIndex)
            // A footer sits after all headers and wrapped items, so its position is headerCount +
            // wrappedItemCount + its index.
            notifyItemRangeRemoved(
                headerCount +
                        wrappedItemCount +
                        footerIndex, 1
            )
        }
    }

    fun removeHeaderView(view: View) {
        val headerIndex = headerViews.indexOf(view)
        if (headerIndex >= 0) {
            headerViews.removeAt(headerIndex)
            notifyItemRangeRemoved(headerIndex, 1)
        }
    }

    /**
     * Headers and footers span the full grid width, while wrapped items take one span each;
     * non-grid layout managers are left untouched.
     */
    fun applyGridSpanLookup(layoutManager: RecyclerView.LayoutManager?) {
        if (layoutManager != null && layoutManager is GridLayoutManager) {
            layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val headerCount = headerCount
                    if (position < headerCount) {
                        return layoutManager.spanCount
                    }
                    val footerStart = headerCount + wrappedAdapter.itemCount
                    return if (position < footerStart) {
                        1
                    } else layoutManager.spanCount
                }
            })
        }
    }

    /**
     * Registers the observer so wrapped changes reach this adapter, and assigns the adapter's
     * class a type offset; a null argument fails the cast.
     */
    fun setWrappedAdapter(wrappedAdapter: RecyclerView.Adapter<*>?) {
        adapter?.unregisterAdapterDataObserver(dataObserver)
        adapter = wrappedAdapter as RecyclerView.Adapter<VH>
        this.wrappedAdapter.registerAdapterDataObserver(dataObserver)
        adapterTypeOffsets[this.wrappedAdapter::class.java] = wrappedTypeOffset + adapterTypeOffsets.size * 100
    }


    override fun getItemCount(): Int {
        return headerCount + footerCount + wrappedItemCount
    }

    /**
     * Holds a header or footer view as given; onBindViewHolder never binds it.
     */
    class WrapperViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)
}
