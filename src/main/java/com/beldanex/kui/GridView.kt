/*
 * Grid RecyclerView whose init links a GridAdapter to this view, sets a GridLayoutManager with the
 * given column count and installs GridItemAnimator. Clicks go from each GridViewHolder through the
 * adapter's clickListener to onClick here. onClick turns the adapter position into a data position
 * and moves the selection. Binding and scrolling share pendingPositions: onBindViewHolder queues
 * each newly bound position, and the scroll listener passes queued positions to onDataChanged once
 * lastVisiblePosition reaches them. init must run before any bind, because the adapter
 * dereferences gridView.
 */
package com.beldanex.kui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.CallSuper
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

open class GridView<VH : GridView.GridViewHolder<T>, T> : BaseRecyclerView, View.OnClickListener {
    private var columnCount: Int = 0
    /**
     * Data index of the selected cell, with headers excluded; -1 means none. It is passed to every
     * bind so holders can draw the selection.
     */
    private var selectedItemIndex = -1
    /**
     * Largest end row the scroll listener has computed. It only grows, and it decides which
     * pending positions are released.
     */
    private var lastVisiblePosition = -1
    private val gridItemAnimator = GridItemAnimator()
    /**
     * Bound positions not yet reported, filled during binding and drained on scroll-state changes.
     */
    private var pendingPositions: Queue<Int> = ConcurrentLinkedQueue()

    open fun init(
        adapter: GridAdapter<VH, T>,
        listener: LoadMoreListener,
        contentSets: ContentInsets?,
        columnCount: Int
    ) {
        initContentSets(contentSets)
        this.listener = listener
        this.columnCount = columnCount
        adapter.clickListener = this
        adapter.gridView = this
        // The adapter keeps its own reference to the same GridLayoutManager that becomes this
        // view's layout manager.
        adapter.layoutManager = GridLayoutManager(context, columnCount)
        layoutManager = adapter.layoutManager
        this.adapter = adapter
        itemAnimator = gridItemAnimator
    }

    fun setSelectedItemIndex(index: Int) {
        selectedItemIndex = index
    }

    override fun checkContentShowEnough() {
        super.checkContentShowEnough()
        if (scrollState == SCROLL_STATE_IDLE) {
            // Replays an idle scroll-state event 500 ms later, so range and pending-position
            // callbacks fire without the user scrolling.
            postDelayed({ gridScrollListener.onScrollStateChanged(this, SCROLL_STATE_IDLE) }, 500)
        }

    }

    override fun onClick(v: View?) {
        v ?: return
        val position = getChildAdapterPosition(v)
        // For example, with 2 headers, adapter position 5 becomes data position 3.
        val dataPosition = position - wrapperAdapter.headerCount
        listener?.onClick(dataPosition, v)
        if (wrapperAdapter.getInnerAdapter() is GridAdapter<*, *>) {
            val adapter = adapter as GridAdapter<*, *>
            if (adapter.isSelectable(dataPosition)) {
                // Payload 0 rebinds only the old selected cell (data index plus headers) and then
                // the new one.
                wrapperAdapter.notifyItemChanged(selectedItemIndex + wrapperAdapter.headerCount, 0)
                selectedItemIndex = dataPosition
                wrapperAdapter.notifyItemChanged(position, 0)
            }
        }
    }

    open fun initViews() {
        setItemViewCacheSize(6)
        addOnScrollListener(gridScrollListener)
    }

    private var gridScrollListener: GridScrollListener = GridScrollListener()

    inner class GridScrollListener : OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
            if (layoutManager != null) {
                var endRow = layoutManager.findLastCompletelyVisibleItemPosition()
                // Rounds endRow up by one row when endRow - headers + 1 is not a multiple of
                // columnCount. For example, with 1 header and 3 columns, endRow 5 gives 5 % 3 = 2,
                // so endRow becomes 8.
                if (columnCount >  0 && (endRow - wrapperAdapter.headerCount + 1) % columnCount != 0) {
                    //调整row值（有头尾部的需要减去）
                    endRow += columnCount
                }
                // Keeping the maximum means scrolling back up does not shrink the range of
                // releasable positions.
                if (lastVisiblePosition < endRow) {
                    lastVisiblePosition = endRow
                }
                if (newState == SCROLL_STATE_IDLE) {
                    var startRow = layoutManager.findFirstVisibleItemPosition()
                    // Start becomes 0 while header rows are at the top; both reported ends are in
                    // data positions.
                    if (startRow - wrapperAdapter.headerCount >= 0) {
                        startRow -= wrapperAdapter.headerCount
                    } else {
                        startRow = 0
                    }
                    listener?.onRangeChanged(startRow, endRow - wrapperAdapter.headerCount)
                }
            }
            //检查所有pending的回调，如果能够通知，立即通知
            if (pendingPositions.size > 0) {
                // The loop runs over the size taken once, so positions re-added at the tail are
                // not polled again in this pass.
                var i = pendingPositions.size
                while (i > 0) {
                    i--
                    val l = pendingPositions.poll()
                    if (l <= lastVisiblePosition) {
                        listener?.onDataChanged(l)
                    } else {
                        pendingPositions.add(l)
                    }
                }
            }
        }
    }

    override fun enableLoadMore(): Boolean {
        // Requires the adapter to be a GridAdapter; the decision comes from canLoadMore.
        return (adapter as GridAdapter<*, *>).canLoadMore()
    }


    override fun getFooterLoadingView(): View? {
        return FooterLoadingView(context)
    }

    abstract class GridAdapter<VH : GridViewHolder<T>, T> : RecyclerView.Adapter<VH>() {
        var clickListener: View.OnClickListener? = null

        var gridView: GridView<*, *>? = null

        var layoutManager: GridLayoutManager? = null

        abstract fun getItem(position: Int): T

        abstract fun isSelectable(position: Int): Boolean
        abstract fun canLoadMore(): Boolean


        /**
         * Last bound position, so binding the same position twice in a row does not queue it
         * again.
         */
        private var lastBoundPosition = -1

        @CallSuper
        override fun onBindViewHolder(holder: VH, position: Int) {
            // A position is queued only if it is not already pending. This throws if init has not
            // set gridView.
            if (!gridView!!.pendingPositions.contains(position) && lastBoundPosition != position) {
                gridView!!.pendingPositions.add(position)
            }
            lastBoundPosition = position

            holder.clickListener = clickListener
            holder.bind(getItem(position), position, gridView!!.selectedItemIndex)
        }
    }

    open class GridViewHolder<T> : RecyclerView.ViewHolder, View.OnClickListener {
        var clickListener: View.OnClickListener? = null
        open fun bind(item: T, position: Int, selectedIndex: Int) {
            // Overrides should call super so the item view forwards clicks to clickListener.
            itemView.setOnClickListener(this)
        }

        constructor(itemView: View) : super(itemView)

        override fun onClick(v: View?) {
            clickListener?.onClick(v)
        }
    }


    class GridItemAnimator : DefaultItemAnimator() {
        override fun canReuseUpdatedViewHolder(viewHolder: RecyclerView.ViewHolder): Boolean {
            return true
        }
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Every constructor reaches this one, so the view cache of 6 and the scroll listener are
        // always set up.
        initViews()
    }

}
