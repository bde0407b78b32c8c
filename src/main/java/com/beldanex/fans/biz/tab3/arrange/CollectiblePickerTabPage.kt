/*
 * Shows a grid of collectibles that the user picks from, paging data in through DataCollection and
 * drawing it with a lazily built CollectibleAdapter. performLoadMore is the single loading path,
 * used by the grid's load-more callback, the Skeleton retry button and outside callers. It shows
 * loading UI on the main thread, fetches a page on IO, appends it to dataCollection.selectedItems,
 * then settles the skeleton or the footer. Failures skip that last step and go to
 * LoadMoreExceptionHandler instead. Clicks toggle selection in dataCollection, rebind the affected
 * cells, then call lamCollectibleChanged.
 */
package com.beldanex.fans.biz.tab3.arrange

import android.graphics.Rect
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.beldanex.fans.R
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.biz.arrecording.CollectibleSearchOptions
import com.beldanex.fans.biz.tab3.CollectibleItem
import com.beldanex.fans.foundation.exception.NetworkTrafficLimitingException
import com.beldanex.fans.foundation.exception.NetworkUnavailableException
import com.beldanex.fans.util.DimenUtil as DensityUtil
import com.beldanex.kui.BaseRecyclerView
import com.beldanex.kui.BaseRecyclerView.DragLoadingState
import com.beldanex.kui.ContentInsets
import com.beldanex.kui.DensityUtils
import com.beldanex.kui.GridView
import com.beldanex.kui.Skeleton
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.beldanex.fans.foundation.logger.SpmTracker

class CollectiblePickerTabPage(
    val context: FragmentActivity,
    val dataCollection: DataCollection,
) {
    private val gridView: GridView<ViewHolder, CollectibleItem> = GridView(context)

    /**
     * Passed unchanged to dataCollection.loadPage on every page fetch.
     */
    var recordingListener: CollectibleSearchOptions? = null

    val skeleton: Skeleton

    /**
     * Called on the main thread after a click's cells have been rebound; defaults to doing
     * nothing.
     */
    var lamCollectibleChanged: () -> Unit = {}

    /**
     * Lazy, so it is first built when init hands it to gridView.init.
     */
    private val _adapter: CollectibleAdapter by lazy {
        CollectibleAdapter(
            AdapterParams(dataCollection, context)
        )
    }

    private val listener = object : BaseRecyclerView.LoadMoreListener {
        override fun onDataChanged(position: Int) {

        }

        override fun onClick(position: Int, view: View) {
            // Selection is toggled on the IO dispatcher, and all adapter notifications then run
            // back on Main so the grid is only touched from the UI thread.
            context.lifecycleScope.launch {
                withContext(Dispatchers.IO) {
                    dataCollection.toggleSelection(dataCollection.selectedItems[position])
                }

                // The clicked position is notified on its own because an item toggled off is no
                // longer in selection, so the loop below would miss it.
                withContext(Dispatchers.Main) {
                    // 刷新被点击的条目
                    _adapter.notifyItemChanged(position)
                    // 刷新选中列表中的条目
                    dataCollection.selection.forEach { item ->
                        _adapter.notifyItemChanged(dataCollection.selectedItems.indexOf(item))
                    }

                    lamCollectibleChanged()
                }
            }
        }

        override fun onLoadMore() {
            performLoadMore()
        }

        override fun onRangeChanged(positionStart: Int, itemCount: Int) {

        }

        override fun onReload() {
        }
    }

    init {
        skeleton = Skeleton(context, gridView, 1)
        skeleton.listener = (object : Skeleton.RetryListener {
            override fun onRetry() {
                // Retry runs the same path as scrolling, so the guards in performLoadMore still
                // apply.
                performLoadMore()
            }
        })
        skeleton.setEmptyViewDetailContent(AppContextHolder.getContext().getString(R.string.tips_collection_not_conform_to))


        // Three insets are 12 dp and the fourth is the collectible_bottom_bar_height dimension;
        // SpacingDecoration adds its own spacing on top of these.
        gridView.init(
            _adapter,
            listener,
            ContentInsets(
                DensityUtils.dp2px(12),
                DensityUtils.dp2px(12),
                DensityUtils.dp2px(12),
                DensityUtil.getDimensionPixelSize(context, R.dimen.collectible_bottom_bar_height),
            ),
            3,
        )
        gridView.addItemDecoration(SpacingDecoration())
    }

    /**
     * Rebinds every cell; refreshItems is the narrower choice when only selected cells change.
     */
    fun refreshList() {
        _adapter.notifyDataSetChanged()
    }

    /**
     * Holds only the most recent load so cancelLoadMore can stop it; each performLoadMore launch
     * overwrites it.
     */
    private var loadMoreJob: Job? = null

    /**
     * A new handler is built for each launch so it knows whether the failed request was the first
     * page; it posts its UI work to Dispatchers.Main.immediate before touching views.
     */
    private inner class LoadMoreExceptionHandler(
        private val isFirstPageLoad: Boolean,
    ) : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, throwable: Throwable) {
            StringBuilder().append("collectible picker loadMore error: ").append(throwable)

            this@CollectiblePickerTabPage.context.lifecycleScope?.launch(Dispatchers.Main.immediate) {
                // A first-page failure puts a skeleton error state on the grid, chosen by
                // exception type. For example, NetworkUnavailableException gives NETWORK_ERROR and
                // any unlisted exception gives SYSTEM_ERROR. Later-page failures only flag the
                // footer.
                if (isFirstPageLoad) {
                    val status = when (throwable) {
                        is NetworkTrafficLimitingException -> {
                            Skeleton.Status.NETWORK_LIMIT
                        }
                        is NetworkUnavailableException -> {
                            Skeleton.Status.NETWORK_ERROR
                        }
                        else -> {
                            Skeleton.Status.SYSTEM_ERROR
                        }
                    }
                    skeleton.finishLoading(status)
                } else {
                    gridView.currentFooterLoadingView()?.changeLoadingStatus(DragLoadingState.ERROR)
                }
            }
        }
    }

    /**
     * Resetting the footer to NORMAL matters even when no job is running, because a footer left at
     * LOADING makes performLoadMore return early every time.
     */
    fun cancelLoadMore() {
        if (loadMoreJob?.isActive == true) {
            loadMoreJob?.cancel()
        }
        gridView.currentFooterLoadingView()?.changeLoadingStatus(DragLoadingState.NORMAL)
    }

    fun performLoadMore() {
        // Skips while a first-page load is showing, while a footer load runs, or once
        // dataCollection reports no more pages, so repeated scroll callbacks can't launch parallel
        // fetches.
        if (skeleton.status === Skeleton.Status.LOADING || skeleton.status === Skeleton.Status.TRANSPARENT_LOADING) {
            return
        }
        if (gridView.currentFooterLoadingView()?.loadingStatus === DragLoadingState.LOADING || !dataCollection.hasMore) {
            return
        }

        // Captured once so the exception handler and the final UI step use the same value even if
        // dataCollection's state changes during the fetch.
        val isFirstPageLoad = dataCollection.isFirstPage()
        loadMoreJob = context.lifecycleScope?.launch(LoadMoreExceptionHandler(isFirstPageLoad)) {
            withContext(Dispatchers.Main.immediate) {
                if (isFirstPageLoad) {
                    skeleton.startLoading()
                } else {
                    gridView.currentFooterLoadingView()?.changeLoadingStatus(DragLoadingState.LOADING, "")
                }
            }


            val newCollectibles = withContext(Dispatchers.IO) {
                dataCollection.loadPage(recordingListener).also {
                    // Both tracking events fire after every successful page fetch, still on the IO
                    // dispatcher.
                    SpmTracker.track(context, "a2811.b52311.c125607.d260531")
                    SpmTracker.track(context, "a2811.b57313.c307553.d317395")
                }
            }

            withContext(Dispatchers.Main) {
                // New items are appended after the old end. For example, with 30 items loaded and
                // 15 returned, positions 30 to 44 are notified (start 30, count 15).
                val oldEndIndex = dataCollection.selectedItems.size
                dataCollection.selectedItems.addAll(newCollectibles)
                _adapter.notifyItemRangeInserted(oldEndIndex, dataCollection.selectedItems.size - oldEndIndex)
                // The first page settles the skeleton as EMPTY_DATA only when nothing was loaded.
                // Later pages set the footer to END once isHasMore is false, which also blocks
                // further loads.
                if (isFirstPageLoad) {
                    skeleton.finishLoading(
                        if (dataCollection.selectedItems.isEmpty()) Skeleton.Status.EMPTY_DATA
                        else Skeleton.Status.OK
                    )
                } else {
                    gridView.currentFooterLoadingView()?.changeLoadingStatus(
                        if (dataCollection.hasMore) DragLoadingState.NORMAL
                        else DragLoadingState.END
                    )
                }
            }
        }
    }

    /**
     * Each selected item is found with indexOf in selectedItems, and only that cell is rebound.
     */
    fun refreshItems() {
        dataCollection.selection.forEach {
            _adapter.notifyItemChanged(dataCollection.selectedItems.indexOf(it))
        }
    }

    /**
     * Each cell gets 2 dp on every side, so neighbouring cells sit 4 dp apart and the outer cells
     * get 2 dp beyond the content insets.
     */
    private class SpacingDecoration : RecyclerView.ItemDecoration() {

        private val spacing = DensityUtils.dp2px(2)
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State,
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // Replaces whatever the super call put in outRect.
            outRect.set(spacing, spacing, spacing, spacing)
        }
    }
}
