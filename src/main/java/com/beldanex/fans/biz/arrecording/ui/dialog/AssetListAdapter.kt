/*
 * The collectible picker's main grid: four asset cells a row with a footer, kept page by page.
 * setData starts again from a first page, appendData adds the next one; scrolling near the end
 * asks for the following page while more exist and no page is loading. Selection marks come from
 * the selection map as CollectionItemAdapter draws them.
 */
package com.beldanex.fans.biz.arrecording.ui.dialog

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.beldanex.fans.biz.arrecording.AssetClickListener
import com.beldanex.fans.biz.arrecording.adapter.CollectionItemAdapter
import com.beldanex.fans.framework.service.network.facade.scope.social.model.asset.ArShootAssetModel
import com.beldanex.fans.framework.service.network.facade.scope.social.result.asset.MobileArShootAssetGroupSearchResult

class AssetListAdapter(context: Context, private val recyclerView: RecyclerView) {

    private val items = ArrayList<ArShootAssetModel>()
    private val adapter = CollectionItemAdapter(context, items)
    private var onLoadMore: ((Int) -> Unit)? = null
    private var hasNext = false

    /** Pages held so far; 0 before the first. */
    var currentPage = 0
        private set

    /** 0 idle or done, 1 the last page failed, 2 a page is loading. */
    private var loadMoreStatus = 0

    init {
        recyclerView.layoutManager = GridLayoutManager(context, 4)
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
                val manager = view.layoutManager as? GridLayoutManager ?: return
                if (dy > 0 && hasNext && loadMoreStatus != 2 && manager.findLastVisibleItemPosition() >= adapter.itemCount - 2) {
                    loadMoreStatus = 2
                    onLoadMore?.invoke(currentPage + 1)
                }
            }
        })
    }

    fun setOnAssetClick(listener: (ArShootAssetModel?) -> Unit) {
        adapter.setAssetClickListener(AssetClickListener { listener(it) })
    }

    fun setOnLoadMoreListener(listener: (Int) -> Unit) {
        onLoadMore = listener
    }

    fun setData(result: MobileArShootAssetGroupSearchResult) {
        items.clear()
        currentPage = 0
        appendData(result.arShootAssetModelList, result.hasNext)
    }

    fun appendData(list: List<ArShootAssetModel>?, hasNext: Boolean) {
        list?.let { items.addAll(it) }
        currentPage++
        this.hasNext = hasNext
        adapter.setFooterState(if (hasNext) adapter.STATE_HIDDEN else adapter.STATE_SHOWN)
    }

    fun getDataSize(): Int = items.size

    fun setLoadMoreStatus(status: Int) {
        loadMoreStatus = status
    }

    /** Forgets the pages, ready for a new search. */
    fun reset() {
        items.clear()
        currentPage = 0
        hasNext = false
        loadMoreStatus = 0
        adapter.notifyDataSetChanged()
    }

    fun clear() {
        reset()
    }

    fun showLoadMoreView() {
        adapter.setFooterState(adapter.STATE_HIDDEN)
    }

    fun hideLoadMoreView() {
        hasNext = false
        adapter.setFooterState(adapter.STATE_SHOWN)
    }

    fun updateSelection(asset: ArShootAssetModel?, map: Map<ArShootAssetModel, Int>?) {
        adapter.updateProgress(asset, map)
    }
}
