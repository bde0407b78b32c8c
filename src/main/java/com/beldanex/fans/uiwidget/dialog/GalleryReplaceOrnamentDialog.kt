/*
 * Shows the ornaments of one type and reports the user's replacement choice through actionClick.
 * onViewCreated builds the adapter first and then starts the first page load. A tap on an ornament
 * already placed in the gallery reports UNLOAD, and any other tap reports SELECT; both record
 * selectedIdentifier, which is passed to the adapter when the first data arrives. loadMoreData
 * fetches a page on the IO dispatcher and then updates the skeleton and adapter on Main. Failures
 * are shown as a network-limit or a network-error skeleton state. Closing the dialog reports FINISH.
 */
package com.beldanex.fans.uiwidget.dialog

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.beldanex.fans.R
import com.beldanex.fans.biz.tab3.DataProvider
import com.beldanex.fans.biz.tab3.GalleryAsset
import com.beldanex.fans.biz.tab3.GalleryAssetKind
import com.beldanex.fans.biz.tab3.GalleryOrnamentAssetCollection
import com.beldanex.fans.foundation.exception.NetworkTrafficLimitingException
import com.beldanex.fans.util.logError
import com.beldanex.kui.Skeleton
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.beldanex.fans.foundation.logger.trackClick

class GalleryReplaceOrnamentDialog : FansDialog() {

    enum class ActionType {
        SELECT,
        SAVE,
        UNLOAD,
        FINISH
    }

    /**
     * Receives the adapter's current identifier, the tapped identifier and the action; the default
     * does nothing, so calls made before it is assigned have no effect.
     */
    var actionClick: (curId: String, newId: String, actionType: ActionType) -> Unit = { _, _, _ -> }

    /**
     * The placed ornament and the one chosen to take its place, recorded by the host on SELECT and
     * applied when the replacement is confirmed.
     */
    var replacePair: Pair<GalleryAsset, GalleryAsset>? = null

    private var adapter: CellViewAdapter? = null
    private var skeleton: Skeleton? = null
    private var dataProvider: DataProvider? = null
    private var galleryOrnamentAssetCollection: GalleryOrnamentAssetCollection? = null
    private var ornamentType: String = ""
    /**
     * Last chosen identifier; setData receives it on the first successful load so the list can
     * reflect an earlier choice.
     */
    private var selectedIdentifier: String? = null
    /**
     * Set after the first load that finds a list, so the skeleton is finished and setData is
     * called once; later loads only append.
     */
    private var hasInitialized = false
    private var isLoadingMore = false

    override fun getLayoutId(): Int =
        R.layout.lottie_gallery_replace_ornaments_layout

    override fun initData() {}

    override fun initListener() {}

    /**
     * initViews runs before loadMoreData so the adapter exists by the time the loaded page is
     * delivered on Main.
     */
    override fun onViewCreated(view: View?) {
        // a full-width panel at the bottom, as the ornament operate dialog
        dialog?.window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.BOTTOM)
        }
        initViews()
        loadMoreData()
    }

    /**
     * The ornament type to list, the placed ornament being replaced and where the assets come
     * from; called before show.
     */
    fun setData(ornamentType: String, identifier: String, dataProvider: DataProvider) {
        this.ornamentType = ornamentType
        this.selectedIdentifier = identifier
        this.dataProvider = dataProvider
        this.galleryOrnamentAssetCollection =
            dataProvider.getCollection(GalleryAssetKind.ORNAMENT) as? GalleryOrnamentAssetCollection
    }

    fun setActionListener(listener: (curId: String, newId: String, actionType: ActionType) -> Unit) {
        actionClick = listener
    }

    /** Redraws the list after the gallery changed; the last chosen ornament becomes the current one. */
    @SuppressLint("NotifyDataSetChanged")
    fun refresh() {
        if (!hasInitialized) return
        adapter?.updateAssets(ornamentType, selectedIdentifier ?: "")
        adapter?.notifyDataSetChanged()
    }

    override fun onPostDismiss() {
        actionClick(adapter?.selectedAssetId ?: "", selectedIdentifier ?: "", ActionType.FINISH)
    }

    private fun initViews() {
        adapter = CellViewAdapter(dataProvider).apply {
            // Taps on the current identifier are ignored. For example, with "a" current, tapping
            // "b" reports UNLOAD(a, b) if "b" is among metaGallery's assets, otherwise SELECT(a, b)
            // plus click tracking.
            assetSelectListener = { identifier ->
                val currentIdentifier = selectedAssetId
                if (currentIdentifier != identifier) {
                    // an ornament already placed in the gallery has to be replaced instead of selected
                    val galleryAsset = dataProvider?.metaGallery?.assets?.firstOrNull { it.identifier == identifier }
                    if (galleryAsset != null) {
                        applyAsset(this, galleryAsset, currentIdentifier, identifier)
                    } else {
                        selectedIdentifier = identifier
                        actionClick(currentIdentifier, identifier, ActionType.SELECT)
                        trackClick(this, "a2811.b57393.c344989.d402497", mapOf("decoration_id" to identifier))
                    }
                }
            }
        }
        // The list scrolls sideways inside a skeleton that shows loading, empty and error states;
        // reaching its end loads the next page.
        val container = view?.findViewById<FrameLayout>(R.id.gallery_replace_ornament_container) ?: return
        val recyclerView = RecyclerView(container.context).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = this@GalleryReplaceOrnamentDialog.adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if (dx > 0 && !recyclerView.canScrollHorizontally(1) && !isLoadingMore && hasInitialized) {
                        isLoadingMore = true
                        loadMoreData()
                    }
                }
            })
        }
        skeleton = Skeleton(container.context, recyclerView).apply {
            listener = object : Skeleton.RetryListener {
                override fun onRetry() {
                    startLoading()
                    loadMoreData()
                }
            }
            startLoading()
        }
        container.addView(skeleton, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    private fun applyAsset(cellViewAdapter: CellViewAdapter, galleryAsset: GalleryAsset, curId: String, newId: String) {
        selectedIdentifier = newId
        actionClick(curId, newId, ActionType.UNLOAD)
    }

    /**
     * Does nothing while galleryOrnamentAssetCollection is null.
     */
    private fun loadMoreData() {
        galleryOrnamentAssetCollection?.let { galleryOrnamentAssetCollection ->
            val lifecycleOwner: LifecycleOwner = viewLifecycleOwner
            // Catches failures from the IO coroutine and switches back to Main, because the
            // skeleton is a view.
            val errorHandler = CoroutineExceptionHandler { _, throwable ->
                logError("GalleryReplaceOrnamentDialog", "loadMoreItems error: $throwable")
                lifecycleOwner.lifecycleScope.launch(Dispatchers.Main.immediate) {
                    isLoadingMore = false
                    if (throwable is NetworkTrafficLimitingException) {
                        skeleton?.finishLoading(Skeleton.Status.NETWORK_LIMIT)
                    } else {
                        skeleton?.finishLoading(Skeleton.Status.NETWORK_ERROR)
                    }
                }
            }
            lifecycleOwner.lifecycleScope.launch(Dispatchers.IO + errorHandler) {
                // new items are appended after the ones already loaded
                val insertPosition = galleryOrnamentAssetCollection.assetMap[ornamentType]?.size ?: 0
                galleryOrnamentAssetCollection.loadMore(ornamentType)
                withContext(Dispatchers.Main) {
                    // If loadMore leaves no list for ornamentType, the skeleton and adapter stay
                    // untouched.
                    galleryOrnamentAssetCollection.assetMap[ornamentType]?.let { list ->
                        if (!hasInitialized) {
                            // An empty first page shows EMPTY_DATA; otherwise OK.
                            if (list.isEmpty()) {
                                skeleton?.finishLoading(Skeleton.Status.EMPTY_DATA)
                            } else {
                                skeleton?.finishLoading(Skeleton.Status.OK)
                            }
                            // the list is new to the adapter, including pages loaded before the dialog
                            adapter?.updateAssets(ornamentType, selectedIdentifier ?: "")
                            adapter?.notifyDataSetChanged()
                            hasInitialized = true
                        } else {
                            adapter?.notifyAssetsInserted(insertPosition)
                            skeleton?.finishLoading(Skeleton.Status.OK)
                        }
                        isLoadingMore = false
                    }
                }
            }
        }
    }
}
