/*
 * RecyclerView base that always installs a BaseRecycleAdapterWrapper, so headers and footers can
 * surround the adapter callers set, and that decides when to ask for more data. Load-more requests
 * reach listener.onLoadMore from the scroll listener and from checkContentShowEnough, which the
 * wrapper calls on data changes. A click on the footer loading view while it is in the ERROR state
 * also sends one. Subclasses turn loading on with enableLoadMore and may supply a footer loading
 * view from getFooterLoadingView, which is added as a footer during construction.
 */
package com.beldanex.kui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.CallSuper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class BaseRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {
    var listener: LoadMoreListener? = null
    /**
     * Counts fill checks since the last scroll started; checks stop once the count exceeds 5, so
     * at most six run between scrolls.
     */
    private var loadMoreCheckCount = 0
    var footerLoadingView: FooterLoadingView? = null
        @JvmName("footerLoadingViewOrNull") get
        private set
    var wrapperAdapter = BaseRecycleAdapterWrapper<ViewHolder>()
    private val scrollListener = LoadMoreScrollListener()

    init {
        // Runs from the constructor, so a getFooterLoadingView override executes before the
        // subclass's own properties are initialized.
        init()
    }

    @CallSuper
    open fun checkContentShowEnough() {
        // 自动填充关闭了之后就不需要检测是否能填满屏幕
        if (!autoFillData()) {
            return
        }
        if (loadMoreCheckCount > 5) {
            return
        }
        loadMoreCheckCount += 1
        if (enableLoadMore() && scrollState == SCROLL_STATE_IDLE) {
            // GridLayoutManager extends LinearLayoutManager, so grids pass; any other layout
            // manager fails this cast.
            val layoutManager = layoutManager as LinearLayoutManager?
            if (layoutManager != null) {
                val visiblePosition = layoutManager.findLastCompletelyVisibleItemPosition()
                // With 10 items, headers and footers included, a value of 9 from findLastCompletelyVisibleItemPosition, or
                // NO_POSITION, triggers loadMore.
                if (visiblePosition == NO_POSITION || visiblePosition >= wrapperAdapter.itemCount - 1) {
                    loadMore()
                }
            }
        }
    }

    fun init() {
        addOnScrollListener(scrollListener)
        // getFooterLoadingView must return a FooterLoadingView or null; any other view fails this
        // cast.
        setFooterLoadingView(getFooterLoadingView() as FooterLoadingView?)
    }

    fun initContentSets(contentInsets: ContentInsets?) {
        if (contentInsets != null) {
            setPadding(
                contentInsets.left,
                contentInsets.top,
                contentInsets.right,
                contentInsets.bottom
            )
            // Lets items scroll into the padding instead of being clipped at it; a null argument
            // leaves the padding unchanged.
            clipToPadding = false
        }
    }

    fun addFooterView(view: View) {
        wrapperAdapter.addFooterView(view)
    }

    fun removeFooterView(view: View) {
        wrapperAdapter.removeFooterView(view)
    }

    open fun addHeaderView(view: View) {
        wrapperAdapter.addHeaderView(view)
    }

    open fun removeHeaderView(view: View) {
        wrapperAdapter.removeHeaderView(view)
    }

    /**
     * 是否开启自动填满数据
     * 开启自动填满数据后如果views还没有填满整个屏幕则会继续加载
     */
    fun autoFillData(): Boolean {
        // Always true and not open, so this test never skips the checks in checkContentShowEnough.
        return true
    }

    private fun onFooterClicked(recyclerView: BaseRecyclerView, view: View) {
        // Only the ERROR state turns a footer click into a retry.
        if (footerLoadingView!!.loadingStatus == DragLoadingState.ERROR) {
            loadMore()
        }
    }

    /**
     * 自动加载什么时候开启，默认关闭，子类自己重写
     *
     */
    open fun enableLoadMore(): Boolean {
        // Also gates the scroll listener and the fill check, so nothing triggers load-more while
        // this returns false.
        return false
    }

    open fun getFooterLoadingView(): View? {
        return null
    }

    fun currentFooterLoadingView() : FooterLoadingView? {
        return footerLoadingView
    }
    fun loadMore() {
        listener?.onLoadMore()
    }

    fun reload() {
        listener?.onReload()
    }

    /**
     * Returns the caller's adapter, not the wrapper handed to super, and throws if setAdapter has
     * not run yet.
     */
    override fun getAdapter(): RecyclerView.Adapter<*> {
        return wrapperAdapter.wrappedAdapter
    }

    /**
     * Wraps first so that super receives the wrapper rather than the caller's adapter; the span
     * lookup covers a layout manager that was set earlier.
     */
    override fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        wrapperAdapter.setWrappedAdapter(adapter)
        wrapperAdapter.applyGridSpanLookup(layoutManager)
        super.setAdapter(wrapperAdapter)
    }

    override fun setLayoutManager(layoutManager: LayoutManager?) {
        super.setLayoutManager(layoutManager)
        // Reapplied here so the full-width header and footer spans hold whichever of setAdapter
        // and setLayoutManager runs first.
        // wrapperAdapter is still null while the super constructor sets a layout manager from attrs.
        @Suppress("UNNECESSARY_SAFE_CALL", "SENSELESS_COMPARISON")
        wrapperAdapter?.applyGridSpanLookup(this.layoutManager)
    }

    /**
     * Replacing the view removes the old footer first; passing null only removes it.
     */
    fun setFooterLoadingView(value: FooterLoadingView?) {
        val oldView = footerLoadingView
        footerLoadingView = value
        // 允许value是为null,相当于移除操作
        if (value == null) {
            if (oldView != null) {
                removeFooterView(oldView)
            }
        } else {
            if (oldView != value) {
                if (oldView != null) {
                    removeFooterView(oldView)
                }
            }
            addFooterView(value)
        }
        if (footerLoadingView != null) {
            // The click listener is set on the current view each time and routes taps to
            // onFooterClicked.
            footerLoadingView!!.setOnClickListener { view ->
                onFooterClicked(
                    this@BaseRecyclerView,
                    view
                )
            }
        }
    }

    /**
     * Of these states, only ERROR changes behaviour in this class, through onFooterClicked.
     */
    enum class DragLoadingState {
        // 未处于加载状态
        NORMAL,

        // 处于加载状态
        LOADING,

        // 加载出错了
        ERROR,

        // 所有数据都加载完了
        END
    }


    inner class LoadMoreScrollListener : OnScrollListener() {
        var scrolledDown = false
        /**
         * Largest child count seen so far, used as the preload distance; it starts at 1 before any
         * scroll has been seen.
         */
        private var maxChildCount = 1
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (maxChildCount < recyclerView.childCount) {
                maxChildCount = recyclerView.childCount
            }
            if (enableLoadMore()) {
                // 非滚动状态其实没必要重置
                if (newState != SCROLL_STATE_IDLE) {
                    // Any scroll start allows a fresh round of fill checks.
                    loadMoreCheckCount = 0
                }
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                if (layoutManager != null) {
                    // Loads early when the value from findFirstCompletelyVisibleItemPosition comes within maxChildCount * 2 + 1 of
                    // itemCount during a downward scroll: with 40 items and 8 children, this
                    // happens from 23 on.
                    if (layoutManager.findFirstCompletelyVisibleItemPosition() >= wrapperAdapter.itemCount - maxChildCount * 2 - 1 &&
                        scrolledDown
                    ) {
                        loadMore()
                        // Returning here stops the bottom check below from firing a second
                        // loadMore in the same callback.
                        return
                    }
                    if (newState == SCROLL_STATE_IDLE && isAtBottom(recyclerView)) {
                        // 静止到底部再次触发动作
                        loadMore()
                    }
                }
            }
        }

        /**
         * Records the latest scroll direction; a dy of 0 counts as not downward.
         */
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            //从这里知道上滑下滑事件
            scrolledDown = dy > 0
        }

        private fun isAtBottom(view: RecyclerView?): Boolean {
            if (view == null) {
                return false
            }
            // True when the visible extent plus the offset reaches the range: extent 800, offset
            // 1200 and range 2000 give true.
            return view.computeVerticalScrollExtent() + view.computeVerticalScrollOffset() >= view.computeVerticalScrollRange()
        }
    }

    /**
     * Only onLoadMore and onReload are called from this class.
     */
    interface LoadMoreListener {
        fun onReload()
        fun onRangeChanged(positionStart: Int, itemCount: Int)
        fun onDataChanged(currentPosition: Int)
        fun onClick(position: Int, view: View)

        /**
         * 列表滚动到底部触发加载更多回调
         */
        fun onLoadMore()
    }


}
