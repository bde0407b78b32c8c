/*
 * Runs a logging approval-check lambda, defines a coroutine exception handler, and drives paged
 * loading for a grid. loadMore records the section's item count, loads the next page on
 * Dispatchers.Default, then on the main thread notifies the adapter of the inserted range and sets
 * the footer to NORMAL or END.
 *
 * Runs the gallery decoration panel: a tab strip of asset grids (space, floor, wallpaper,
 * pedestal, ornament, medal) plus an introduction tab, whose data comes from the data provider and
 * repository. Taps become JSON messages sent through the lua invocation callbacks. The scene's
 * replies come back through public entry points such as luaGalleryLoad, onOrnamentUpdated,
 * onOrnamentRemoved and onOrnamentListUpdated, which write into dataProvider.gallery and redraw
 * the affected rows. show() must run before the tabs work. Fields such as selectedAsset, isAdding,
 * ornamentEnabled and pendingOrnament carry a request's context until its reply arrives, so each
 * request expects its matching reply.
 */
package com.beldanex.fans.biz.tab3

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.beldanex.base.ApprovalStatus
import com.beldanex.fans.R
import com.beldanex.fans.biz.tab3.dal.RepositoryFactory
import com.beldanex.fans.uiwidget.dialog.FansDialog
import com.beldanex.fans.uiwidget.dialog.GalleryOperateOrnamentDialog
import com.beldanex.fans.uiwidget.dialog.GalleryReplaceOrnamentDialog
import com.beldanex.fans.util.ToastUtil2
import com.beldanex.fans.util.logError
import com.beldanex.fans.util.logDebug
import com.beldanex.kui.BaseRecyclerView
import com.beldanex.kui.GalleryOrnamentTabView
import com.beldanex.kui.GalleryTabView
import com.beldanex.kui.Skeleton
import com.beldanex.kui.TabView
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.equip.MobileDecorationOrnamentModel
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import com.beldanex.fans.foundation.logger.SpmTracker
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentLinkedDeque

/**
 * Bound to one context; every coroutine launched through lifecycleScope below runs only when that
 * context is a LifecycleOwner, and is skipped otherwise.
 */
class MetaGalleryDecorator(
    val context: Context,
    internal val dataProvider: DataProvider
) {
    /**
     * Clears NEW marks and saves the ID-card switch. reload and onLoadMore load pages through the
     * data provider's collections on the IO dispatcher, then reread them on the main thread.
     */
    internal val repository = RepositoryFactory.instance.repository()

    /**
     * Stamped on every item click; volatile, so the write is visible to any thread that reads it.
     */
    @Volatile
    private var lastClickTime = 0L

    private val contextRef = WeakReference(context)

    private val tabView = TabView(context)
    private val spaceGrid = GalleryGridView(context)
    private val floorGrid = GalleryGridView(context)
    private val wallpaperGrid = GalleryGridView(context)
    private val pedestalGrid = GalleryGridView(context)
    /**
     * Inflated from a layout rather than constructed; it keeps a grid and an adapter per ornament
     * type, reached by getGridView(type) and getOrnamentAdapter(type), and currentGridView and
     * currentOrnamentAdapter follow the selected ornament sub-tab.
     */
    internal val ornamentGrid: GalleryOrnamentGridView = LayoutInflater.from(context)
        .inflate(R.layout.gallery_ornament_grid_layout, null) as GalleryOrnamentGridView
    private val medalGrid = GalleryGridView(context)
    /**
     * Each skeleton wraps its grid and is the tab's content, so loading and retry states cover the
     * whole grid; the tab listener checks a skeleton's parent to tell whether its tab content has
     * been attached.
     */
    private val spaceSkeleton = Skeleton(context, spaceGrid)
    private val floorSkeleton = Skeleton(context, floorGrid)
    private val wallpaperSkeleton = Skeleton(context, wallpaperGrid)
    private val pedestalSkeleton = Skeleton(context, pedestalGrid)
    private val ornamentSkeleton = Skeleton(context, ornamentGrid)
    private val medalSkeleton = Skeleton(context, medalGrid)

    /**
     * One load-more listener per kind; the ornament grid gets its own instance in show() instead
     * of a field.
     */
    private val spaceListener = RecyclerViewListener(GalleryAssetKind.SPACE)
    private val floorListener = RecyclerViewListener(GalleryAssetKind.FLOOR)
    private val wallpaperListener = RecyclerViewListener(GalleryAssetKind.WALLPAPER)
    private val pedestalListener = RecyclerViewListener(GalleryAssetKind.PEDESTAL)
    private val medalListener = RecyclerViewListener(GalleryAssetKind.MEDAL)
    private val spaceAdapter = GalleryAssetAdapter(GalleryAssetKind.SPACE, dataProvider)
    private val floorAdapter = GalleryAssetAdapter(GalleryAssetKind.FLOOR, dataProvider)
    private val wallpaperAdapter = GalleryAssetAdapter(GalleryAssetKind.WALLPAPER, dataProvider)
    private val pedestalAdapter = GalleryAssetAdapter(GalleryAssetKind.PEDESTAL, dataProvider)
    private val medalAdapter = GalleryAssetAdapter(GalleryAssetKind.MEDAL, dataProvider)

    /**
     * Ids of assets bound while flagged new, collected by onItemBind with duplicates skipped and
     * sent by markPropsAsRead.
     */
    internal val pendingPropIds = ArrayList<String>()
    /**
     * Last clicked asset; luaGalleryLoad uses its kind to choose which gallery slot a load result
     * goes into.
     */
    var selectedAsset: GalleryAsset? = null

    /**
     * Has no ORNAMENT entry at first; the ornament index-changed listener in addOrnamentChildView
     * inserts the current ornament sub-grid. Until then lookups for ORNAMENT return null and the
     * null-safe calls on them do nothing.
     */
    internal var gridsByKind: MutableMap<GalleryAssetKind, GalleryGridView> = mutableMapOf(
        GalleryAssetKind.SPACE to spaceGrid,
        GalleryAssetKind.FLOOR to floorGrid,
        GalleryAssetKind.WALLPAPER to wallpaperGrid,
        GalleryAssetKind.PEDESTAL to pedestalGrid,
        GalleryAssetKind.MEDAL to medalGrid
    )

    /**
     * Unlike the two mutable maps, this one holds ORNAMENT from the start, because a single
     * skeleton wraps the whole ornament grid.
     */
    internal val skeletonsByKind = mapOf(
        GalleryAssetKind.SPACE to spaceSkeleton,
        GalleryAssetKind.FLOOR to floorSkeleton,
        GalleryAssetKind.WALLPAPER to wallpaperSkeleton,
        GalleryAssetKind.PEDESTAL to pedestalSkeleton,
        GalleryAssetKind.ORNAMENT to ornamentSkeleton,
        GalleryAssetKind.MEDAL to medalSkeleton
    )

    /**
     * Maps each kind to the adapter that shows it. The ORNAMENT entry is swapped to the current
     * sub-grid's adapter whenever the ornament sub-tab changes, so notify calls keyed by kind
     * reach the visible list.
     */
    internal var ornamentAdapters: MutableMap<GalleryAssetKind, GalleryGridView.GalleryAdapter> =
        mutableMapOf<GalleryAssetKind, GalleryGridView.GalleryAdapter>().apply {
            this[GalleryAssetKind.SPACE] = spaceAdapter
            this[GalleryAssetKind.FLOOR] = floorAdapter
            this[GalleryAssetKind.WALLPAPER] = wallpaperAdapter
            this[GalleryAssetKind.PEDESTAL] = pedestalAdapter
            this[GalleryAssetKind.MEDAL] = medalAdapter

        }

    /**
     * Kind of the asset tab last selected; null until the first asset tab is chosen, and onShow
     * does nothing while it is null.
     */
    internal var showingKind: GalleryAssetKind? = null
    /**
     * Set by the first reload and never cleared in this class; after that, tab selection no longer
     * skips tabs whose skeleton has no parent.
     */
    private var reloading = false

    /**
     * Whether the last loadGalleryAsset call was adding (true) or removing (false) the asset;
     * luaGalleryLoad reads it to undo a medal change when the load fails.
     */
    private var isAdding = true

    // 记录当前操作的摆件在列表中的位置
    private var currentOrnamentIndex = -1

    //是否可设置摆件
    private var ornamentEnabled = true

    /**
     * Set by beginDecorating; the next onOrnamentListUpdated selects the ornament tab and clears
     * it.
     */
    private var pendingOrnamentSelect = false

    /**
     * Set to true when processSpaceOrOrnamentClicked sees a space id different from the selected
     * one; the ornament reload's reloadCompletion then sends the new space's ornaments and clears it.
     */
    internal var isSpaceChanged = false

    /**
     * Initialised at construction, so checkGalleryMetadataApprovalStatus can first reload only
     * once 30 seconds have passed.
     */
    private var lastCheckTime = System.currentTimeMillis()

    /**
     * Both invocation callbacks take a target name, a method name and a JSON payload; they default
     * to no-ops, so messages sent before the host sets them are dropped.
     */
    private var luaInvocation: (String, String, JSONObject) -> Unit = { _, _, _ -> }
    internal var luaOrnamentInvocation: (String, String, JSONObject) -> Unit = { _, _, _ -> }

    /**
     * Created in show(); refreshDescView does nothing while it is null.
     */
    internal var descView: GalleryDescView? = null

    /**
     * Host callbacks, all no-ops until set. openSheetHalfToFull's return value decides whether tab
     * clicks are reported.
     */
    private var openSheetBeginDecorating: () -> Unit = {}
    private var openSheetHalfToFull: () -> Boolean = { false }
    internal var introduceEdit: (String) -> Unit = {}
    private var checkApprovalStatusFun: () -> Unit = {
        logDebug("tab3", "checkGalleryMetadataApprovalStatusFun")
    }
    /**
     * The open replace dialog, if any. confirmReplaceOrnament reads its replacePair, and the
     * FINISH action clears this reference.
     */
    private var replaceDialog: GalleryReplaceOrnamentDialog? = null
    /**
     * Asset whose load applyAsset is running; a new applyAsset cancels that load before starting
     * its own.
     */
    private var loadingAsset: GalleryAsset? = null
    /**
     * Ornament sent to the scene with AddOrReplaceOrnament; commitPendingOrnament records it as
     * placed.
     */
    private var pendingOrnament: GalleryAsset? = null

    private val tabListener = object : TabView.OnTabSelectedListener {
        @SuppressLint("NotifyDataSetChanged")
        override fun onTabSelected(position: Int, tabItem: TabView.Tab) {
            // Tracking runs first for every tab, including the introduction tab, whose view
            // carries no kind tag.
            selectTab(position, tabItem.view)

            // Only asset tabs have a GalleryAssetKind tag (set in show()); the untagged
            // introduction tab runs the throttled approval check instead.
            if (tabItem.view?.tag !is GalleryAssetKind) {
                checkGalleryMetadataApprovalStatus()
                return
            }
            val selectedTab = tabItem.view?.tag as GalleryAssetKind

            // The launch is dispatched rather than run inline, so by the time onShow runs,
            // showingKind already holds the newly selected kind.
            if (showingKind != null) {
                (context as? LifecycleOwner)?.lifecycleScope?.launch(Dispatchers.Main) {
                    onShow()
                }
            }

            showingKind = selectedTab
            val galleryAssetCollection = dataProvider.getCollection(selectedTab)
            // Before the first reload, a tab whose skeleton has not been attached is left alone;
            // after that, every selection reaches the reload check below.
            if (!reloading && skeletonsByKind[selectedTab]?.parent == null) return

            // Reload when the ornament tab has fewer type groups than known ornament types, or
            // when a collection reports more data but holds none yet. Example: 4 ornament types
            // with only 2 grouped triggers a reload. A skeleton already LOADING is not reloaded
            // again.
            if (isPendingOrnamentAdd(selectedTab) || (galleryAssetCollection.hasMore() && galleryAssetCollection.assets.size <= 0)) {
                val skeleton = skeletonsByKind[selectedTab]
                if (skeleton?.status != Skeleton.Status.LOADING) {
                    reload(selectedTab)
                }
            }
        }

        override fun onTabClick(name: String, view: View) {
            // A click is reported only when the host callback returns true.
            if (openSheetHalfToFull()) {
                reportTabClick(name, view)
            }
        }

        // 摆件分类数据尚未全部加载
        private fun isPendingOrnamentAdd(selectedTab: GalleryAssetKind): Boolean {
            // The cast assumes the ORNAMENT collection is a GalleryOrnamentAssetCollection, and
            // throws ClassCastException otherwise.
            if (selectedTab == GalleryAssetKind.ORNAMENT) {
                val ornamentCollection =
                    dataProvider.getCollection(selectedTab) as GalleryOrnamentAssetCollection
                return ornamentCollection.ornamentsByType.size < dataProvider.ornamentTypes.size
            }
            return false
        }
    }

    /**
     * Each setter replaces the stored callback. Messages sent before a callback is set are not
     * queued.
     */
    fun setLuaInvocation(invocation: (String, String, JSONObject) -> Unit) {
        luaInvocation = invocation
    }

    fun setLuaOrnamentInvocation(invocation: (String, String, JSONObject) -> Unit) {
        luaOrnamentInvocation = invocation
    }

    /**
     * Called at the end of beginDecorating.
     */
    fun setOpenSheetBeginDecorating(fn: () -> Unit) {
        openSheetBeginDecorating = fn
    }

    fun setOpenSheetHalfToFull(fn: () -> Boolean) {
        openSheetHalfToFull = fn
    }

    /**
     * Receives "title" or "description" from the introduction view's click handlers.
     */
    fun setIntroduceEdit(fn: (String) -> Unit) {
        introduceEdit = fn
    }

    /**
     * Runs on the main thread after checkGalleryMetadataApprovalStatus has reloaded the metadata.
     */
    fun setCheckApprovalStatusFun(fn: () -> Unit) {
        checkApprovalStatusFun = fn
    }

    /**
     * These getters expose the stored callbacks so callers can invoke them directly.
     */
    fun getCheckApprovalStatusFun(): () -> Unit = checkApprovalStatusFun

    fun getIntroduceEdit(): (String) -> Unit = introduceEdit

    fun getLuaOrnamentInvocation(): (String, String, JSONObject) -> Unit = luaOrnamentInvocation

    fun getOpenSheetHalfToFull(): () -> Boolean = openSheetHalfToFull

    fun getTabView(): TabView = tabView

    /**
     * processSpaceOrOrnamentClicked clears this flag while an ornament add is in flight, and
     * commitPendingOrnament sets it again; this setter lets the host change it as well.
     */
    fun setOrnamentEnabled(enabled: Boolean) {
        this.ornamentEnabled = enabled
    }

    /**
     * Builds the panel: wires the tab listener, initialises each grid with its adapter and
     * listener, creates the introduction view and adds the tabs. The addTab order fixes the
     * positions selectTab expects: space 0, floor 1, wallpaper 2, pedestal 3, ornament 4, medal 5,
     * introduction 6.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    fun show() {
        tabView.setListener(tabListener)
        // The space grid gets 2 as the last argument, where the other grids get 3.
        spaceGrid.init(spaceAdapter, spaceListener, null, 2)
        floorGrid.init(floorAdapter, floorListener, null, 3)
        wallpaperGrid.init(wallpaperAdapter, wallpaperListener, null, 3)
        pedestalGrid.init(pedestalAdapter, pedestalListener, null, 3)

        medalGrid.init(medalAdapter, medalListener, null, 3)

        // Only the medal grid gets a header view, inflated from the selected-tips layout.
        LayoutInflater.from(contextRef.get()).inflate(R.layout.gallery_grid_item_selected_tips_layout, null).apply {
            medalGrid.addHeaderView(this)
        }

        // Each asset tab's content is its kind's skeleton, whose retry reloads that grid, and the
        // tab's view is tagged with the kind that onTabSelected reads back.
        val spaceTab = GalleryTabView.TabItem(
            "空间",
            context.resources.getDrawable(R.drawable.gallery_tab_space),
            spaceSkeleton
        ).apply {
            spaceSkeleton.setListener(GridReloadListener(spaceGrid))
            setSelectedIcon(
                context.resources.getDrawable(
                    R.drawable.gallery_tab_space_selected
                )
            )
            setSelectedTextColor(Color.WHITE)
            setTextColor(Color.parseColor("#D8D8D8"))
            setLayout(R.layout.gallery_tab_view)
            // This tag is how onTabSelected finds the tab's grid, skeleton and collection.
            view!!.tag = GalleryAssetKind.SPACE
        }

        val floorTab = GalleryTabView.TabItem(
            "地板",
            context.resources.getDrawable(R.drawable.gallery_tab_floor),
            floorSkeleton
        ).apply {
            floorSkeleton.setListener(GridReloadListener(floorGrid))
            setSelectedIcon(
                context.resources.getDrawable(
                    R.drawable.gallery_tab_floor_selected
                )
            )
            setSelectedTextColor(Color.WHITE)
            setTextColor(Color.parseColor("#D8D8D8"))
            setLayout(R.layout.gallery_tab_view)
            view!!.tag = GalleryAssetKind.FLOOR
        }

        val wallpaperTab = GalleryTabView.TabItem(
            "墙纸",
            context.resources.getDrawable(R.drawable.gallery_tab_wallpaper),
            wallpaperSkeleton
        ).apply {
            wallpaperSkeleton.setListener(GridReloadListener(wallpaperGrid))
            setSelectedIcon(
                context.resources.getDrawable(
                    R.drawable.gallery_tab_wallpaper_selected
                )
            )
            setSelectedTextColor(Color.WHITE)
            setTextColor(Color.parseColor("#D8D8D8"))
            setLayout(R.layout.gallery_tab_view)
            view!!.tag = GalleryAssetKind.WALLPAPER
        }

        val pendestalTab = GalleryTabView.TabItem(
            "展位",
            context.resources.getDrawable(R.drawable.gallery_tab_pedestal),
            pedestalSkeleton
        ).apply {
            pedestalSkeleton.setListener(GridReloadListener(pedestalGrid))
            setSelectedIcon(
                context.resources.getDrawable(
                    R.drawable.gallery_tab_pedestal_selected
                )
            )
            setSelectedTextColor(Color.WHITE)
            setTextColor(Color.parseColor("#D8D8D8"))
            setLayout(R.layout.gallery_tab_view)
            view!!.tag = GalleryAssetKind.PEDESTAL
        }

        val medalTab = GalleryTabView.TabItem(
            "徽章",
            context.resources.getDrawable(R.drawable.gallery_tab_medal),
            medalSkeleton
        ).apply {
            medalSkeleton.setListener(GridReloadListener(medalGrid))
            setSelectedIcon(context.resources.getDrawable(R.drawable.gallery_tab_medal_selected))
            setSelectedTextColor(Color.WHITE)
            setTextColor(Color.parseColor("#D8D8D8"))
            setLayout(R.layout.gallery_tab_view)
            view!!.tag = GalleryAssetKind.MEDAL
        }

        descView = LayoutInflater.from(context).inflate(R.layout.gallery_desc_layout, null) as GalleryDescView

        // The !! throws if contextRef no longer holds the context.
        val descViewSkeleton = Skeleton(contextRef.get()!!, descView!!)
        descView!!.setListener(object : GalleryDescView.DescViewListener {
            override fun onDescriptionClick() {
                dispatchIntroEdit("description")
            }

            override fun onTitleClick() {
                dispatchIntroEdit("title")
            }

            // Shows a transparent loading overlay, applies the flag to the view on the main thread,
            // then saves it; idCardShowChange finishes loading and rolls the switch back on failure.
            override fun onIDCardShowChanged(isShow: Boolean) {
                descViewSkeleton.startLoading(Skeleton.Status.TRANSPARENT_LOADING)
                GlobalScope.launch {
                    withContext(Dispatchers.Main) {
                        descView?.setIDCardShow(isShow)
                    }
                    idCardShowChange(isShow, descViewSkeleton)
                }
            }
        })
        // When the gallery is already loaded, the introduction content is filled in and its
        // skeleton finished at once; otherwise both stay in their initial state.
        if (dataProvider.gallery != null) {
            val metaGallery = dataProvider.gallery
            descView?.setIDCardShow(metaGallery!!.isIDCardShow)
            descViewSkeleton.finishLoading(Skeleton.Status.OK, true)
            refreshDescView()
        }
        // The introduction tab gets no kind tag, and its skeleton is attached through setContent
        // rather than the constructor.
        val descTab = GalleryTabView.TabItem(
            "介绍",
            context.resources.getDrawable(R.drawable.gallery_tab_desc, null),
            null
        ).apply {
            setSelectedIcon(context.resources.getDrawable(R.drawable.gallery_tab_desc_selected, null))
            setSelectedTextColor(Color.WHITE)
            setTextColor(Color.parseColor("#D8D8D8"))
            setLayout(R.layout.gallery_tab_view)
            setContent(descViewSkeleton)
        }

        tabView.addTab(spaceTab)
        tabView.addTab(floorTab)
        tabView.addTab(wallpaperTab)
        tabView.addTab(pendestalTab)
        // The ornament grid must be initialised with initView before its tab is added.
        val kind = GalleryAssetKind.ORNAMENT
        ornamentGrid.initView(dataProvider, RecyclerViewListener(kind))
        val ornamentTab = GalleryOrnamentTabView.TabItem(
            "摆件",
            context.resources.getDrawable(R.drawable.gallery_tab_ornament),
            ornamentSkeleton
        ).apply {
            setSelectedIcon(context.resources.getDrawable(R.drawable.gallery_tab_ornament_selected))
            setSelectedTextColor(Color.WHITE)
            setTextColor(Color.parseColor("#D8D8D8"))
            setLayout(R.layout.gallery_ornament_tab_view)
            view!!.tag = kind
        }
        tabView.addTab(ornamentTab)
        tabView.addTab(medalTab)
        tabView.addTab(descTab)
    }

    /**
     * Copies the gallery title and description into the introduction view and shows the approving
     * label for each field whose status is APPROVING, hiding it otherwise. Does nothing until
     * show() has created descView and the gallery is loaded.
     */
    fun refreshDescView() {
        val metaGallery = dataProvider.gallery
        if (descView != null && metaGallery != null) {
            val galleryTitle = metaGallery.title
            if (galleryTitle?.status == ApprovalStatus.APPROVING) {
                descView!!.setTitleVerifyStatus(descView!!.resources.getString(R.string.fans_state_approving))
            } else {
                descView!!.hideTitleVerifyStatus()
            }

            descView!!.setTitle(metaGallery.title?.value)
            val galleryDesc = metaGallery.description
            if (galleryDesc?.status == ApprovalStatus.APPROVING) {
                descView!!.setDescVerifyStatus(descView!!.resources.getString(R.string.fans_state_approving))
            } else {
                descView!!.hideDescVerifyStatus()
            }

            descView!!.setDescription(metaGallery.description?.value)
        }
    }

    /**
     * Clears the highlighted item in every grid and redraws each; the ornament grid has no
     * selected index and is refreshed through refreshGalleryDecorating instead.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun resetSelections() {
        spaceGrid.setSelectedItemIndex(RecyclerView.NO_POSITION)
        spaceAdapter.notifyDataSetChanged()
        floorGrid.setSelectedItemIndex(RecyclerView.NO_POSITION)
        floorAdapter.notifyDataSetChanged()
        wallpaperGrid.setSelectedItemIndex(RecyclerView.NO_POSITION)
        wallpaperAdapter.notifyDataSetChanged()
        pedestalGrid.setSelectedItemIndex(RecyclerView.NO_POSITION)
        pedestalAdapter.notifyDataSetChanged()
        ornamentGrid.refreshGalleryDecorating()
        medalGrid.setSelectedItemIndex(RecyclerView.NO_POSITION)
        medalAdapter.notifyDataSetChanged()
    }

    /**
     * Shows the kind's skeleton as loading, reloads the gallery on IO, then on the main thread
     * either rebuilds the ornament sub-tabs or finishes the skeleton and redraws the kind's
     * adapter. reloading is set first, even when the context is not a LifecycleOwner and nothing
     * else happens.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun reload(kind: GalleryAssetKind) {
        reloading = true
        val owner = context as? LifecycleOwner ?: return
        // A failure shows the skeleton's error state of its kind.
        owner.lifecycleScope.launch(ReloadErrorHandler(owner, this, kind)) {
            // Loading starts on the main thread before the IO call, so the skeleton is visible
            // during the wait.
            withContext(Dispatchers.Main) {
                skeletonsByKind[kind]?.startLoading(Skeleton.Status.LOADING)
            }
            withContext(Dispatchers.IO) {
                dataProvider.getCollection(kind).reload()
            }
            withContext(Dispatchers.Main) {
                // For ORNAMENT the skeleton is finished inside addOrnamentChildView, after the
                // sub-tabs are built; a newly chosen space first sends its placed ornaments.
                reloadCompletion(kind)
            }
        }
    }

    /**
     * Sends GetPlaceStatus to the scene whenever an asset tab has been shown, then reloads the
     * shown kind if its collection is empty but reports more. The reload check runs only when that
     * kind's skeleton status is null.
     */
    fun onShow() {
        if (showingKind == null) return
        luaOrnamentInvocation("NativeMessageManager", "GetPlaceStatus", JSONObject())
        if (skeletonsByKind[showingKind!!]?.status != null) return
        // The collection is checked off the main thread; reload moves its UI work back to the main
        // thread through lifecycleScope.
        GlobalScope.launch {
            val collection = dataProvider.getCollection(showingKind!!)
            if (collection.hasMore() && collection.assets.size <= 0) {
                reload(showingKind!!)
            }
        }
    }

    /**
     * Reloads gallery metadata and refreshes the introduction when more than 30 seconds have
     * passed since the last successful check. Example: constructed at 0 s, selecting the
     * introduction tab at 10 s does nothing, and at 45 s it loads. A failure is swallowed by the
     * empty handler and leaves lastCheckTime unchanged, so the next selection tries again.
     */
    private fun checkGalleryMetadataApprovalStatus() {
        val now = System.currentTimeMillis()
        val delta = now - lastCheckTime
        if (delta > 30000L) {
            val handler = CoroutineExceptionHandler { _, _ -> }
            (context as? LifecycleOwner ?: return).lifecycleScope.launch(handler) {
                withContext(Dispatchers.IO) {
                    dataProvider.load()
                }
                withContext(Dispatchers.Main) {
                    refreshDescView()
                    checkApprovalStatusFun()
                }
                lastCheckTime = System.currentTimeMillis()
            }
        }
    }

    /**
     * Sends the ids of assets seen while new to the repository. Returns early when there are none;
     * otherwise every grid is redrawn first, so rows whose isNew was cleared during binding show
     * the change.
     */
    fun markPropsAsRead() {
        if (pendingPropIds.size <= 0) return
        resetSelections()
        val rawLifecycle = context as? LifecycleOwner ?: return
        val propIds = ArrayList(pendingPropIds)
        pendingPropIds.clear()
        rawLifecycle.lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            withContext(Dispatchers.IO) {
                repository.markPropsAsRead(propIds)
            }
        }
    }

    private fun dispatchIntroEdit(param: String) {
        introduceEdit.invoke(param)
    }

    /**
     * Reports exposure and click for the selected tab by position, matching the addTab order in
     * show(). Position 6, the introduction tab, reports three more exposures, and unknown
     * positions report nothing.
     */
    private fun selectTab(position: Int, tab: View?) {
        when (position) {
            0 -> {
                SpmTracker.expose(tab, "a2811.b52311.c125381.d260049")
                SpmTracker.click(tab, "a2811.b52311.c125381.d260049")
            }

            1 -> {
                SpmTracker.expose(tab, "a2811.b52311.c125381.d260050")
                SpmTracker.click(tab, "a2811.b52311.c125381.d260050")
            }

            2 -> {
                SpmTracker.expose(tab, "a2811.b52311.c125381.d260051")
                SpmTracker.click(tab, "a2811.b52311.c125381.d260051")
            }

            3 -> {
                SpmTracker.expose(tab, "a2811.b52311.c125381.d266565")
                SpmTracker.click(tab, "a2811.b52311.c125381.d266565")
            }

            4 -> {
                SpmTracker.expose(tab, "a2811.b52311.c125381.d402315")
                SpmTracker.click(tab, "a2811.b52311.c125381.d402315")
            }

            5 -> {
                SpmTracker.expose(tab, "a2811.b52311.c125381.d260079")
                SpmTracker.click(tab, "a2811.b52311.c125381.d260079")
            }

            6 -> {
                SpmTracker.expose(tab, "a2811.b52311.c125381.d260080")
                SpmTracker.click(tab, "a2811.b52311.c125381.d260080")

                SpmTracker.expose(tab, "a2811.b57393.c307807.d318191")
                SpmTracker.expose(tab, "a2811.b57393.c307807.d318190")
                SpmTracker.expose(tab, "a2811.b57393.c307807.d318189")
            }
        }
    }

    /**
     * Reports a click keyed by tab title; the titles must match those given to the TabItems in
     * show(), otherwise nothing is reported.
     */
    private fun reportTabClick(tabName: String, tab: View) {
        when (tabName) {
            "介绍" -> {
                SpmTracker.click(tab, "a2811.b57393.c344987.d402493")
            }

            "地板" -> {
                SpmTracker.click(tab, "a2811.b57393.c344987.d402488")
            }

            "墙纸" -> {
                SpmTracker.click(tab, "a2811.b57393.c344987.d402489")
            }

            "展位" -> {
                SpmTracker.click(tab, "a2811.b57393.c344987.d402490")
            }

            "徽章" -> {
                SpmTracker.click(tab, "a2811.b57393.c344987.d402492")
            }

            "摆件" -> {
                SpmTracker.click(tab, "a2811.b57393.c344987.d402491")
            }

            "空间" -> {
                SpmTracker.click(tab, "a2811.b57393.c344987.d402487")
            }
        }
    }

    /**
     * Builds one sub-tab per ornament type and selects one: the grid's current index, or the index
     * of the focused asset's type if beginDecorating set one. ornamentTypes must be non-empty and
     * the chosen index in range, since ornamentTypes[currentTabIndex] throws otherwise.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun addOrnamentChildView() {
        var currentTabIndex = ornamentGrid.currentTabIndex
        val ornamentCollection =
            dataProvider.getCollection(GalleryAssetKind.ORNAMENT) as GalleryOrnamentAssetCollection
        val typeInfo = ornamentCollection.typeInfo
        val ornamentTypes = dataProvider.ornamentTypes
        val focusedAsset = ornamentCollection.focusedAsset
        // Example: with types [a, b, c], a grid index of 0 and a focused asset of type c, index 2
        // is chosen.
        if (focusedAsset != null) {
            for (index in ornamentTypes.indices) {
                if (ornamentTypes[index] == focusedAsset.ornamentType) {
                    currentTabIndex = index
                    break
                }
            }
        }
        val currentType = ornamentTypes[currentTabIndex]
        ornamentCollection.currentType = currentType
        val childViews = ArrayList<Pair<String, Int>>()
        // Each sub-tab gets its typeInfo pair; a type missing from typeInfo gets an empty label
        // and 0.
        for (index in ornamentTypes.indices) {
            childViews.add(typeInfo[ornamentTypes[index]] ?: Pair("", 0))
        }
        ornamentGrid.addChildView(childViews)
        ornamentGrid.changeChildView(currentTabIndex)
        ornamentGrid.setCurrentOrnamentType(currentTabIndex)
        // Each time the ornament sub-tab changes, both maps and the skeleton's retry action are
        // pointed at the new sub-grid, so onLoadMore, onReload and notify calls keyed by ORNAMENT
        // reach the visible list.
        ornamentGrid.setIndexChangedListener { type: String ->
            ornamentAdapters[GalleryAssetKind.ORNAMENT] = ornamentGrid.currentOrnamentAdapter
            gridsByKind[GalleryAssetKind.ORNAMENT] = ornamentGrid.currentGridView
            ornamentSkeleton.setListener(GridReloadListener(ornamentGrid.currentGridView))
            ornamentCollection.currentType = type
            skeletonsByKind[GalleryAssetKind.ORNAMENT]?.finishLoading(Skeleton.Status.OK, true)
            ornamentAdapters[GalleryAssetKind.ORNAMENT]?.notifyDataSetChanged()
            val footer = gridsByKind[GalleryAssetKind.ORNAMENT]?.footerLoadingView
            // A footer that is loading is left alone; otherwise it shows NORMAL while more data
            // exists and END when none does.
            if (footer != null && footer.loadingStatus != BaseRecyclerView.DragLoadingState.LOADING) {
                if (ornamentCollection.hasMore()) {
                    footer.changeLoadingStatus(BaseRecyclerView.DragLoadingState.NORMAL)
                } else {
                    footer.changeLoadingStatus(BaseRecyclerView.DragLoadingState.END)
                }
            }
        }
        // This first pass reaches the grid for currentType directly, because the maps may not hold
        // ORNAMENT entries until the index listener runs.
        skeletonsByKind[GalleryAssetKind.ORNAMENT]?.finishLoading(Skeleton.Status.OK, true)
        ornamentGrid.getOrnamentAdapter(currentType)?.notifyDataSetChanged()
        // A type missing from hasMoreByType counts as having no more data.
        if (ornamentCollection.hasMoreByType[currentType] == true) {
            ornamentGrid.getGridView(currentType)?.footerLoadingView
                ?.changeLoadingStatus(BaseRecyclerView.DragLoadingState.NORMAL)
        } else {
            ornamentGrid.getGridView(currentType)?.footerLoadingView
                ?.changeLoadingStatus(BaseRecyclerView.DragLoadingState.END)
        }
    }

    /**
     * While ornamentEnabled is false, which processSpaceOrOrnamentClicked sets when it sends
     * AddOrReplaceOrnament, this records pendingOrnament as placed and turns ornament taps back on
     * after 500 ms, so taps during that window are ignored. With ornaments already enabled it does
     * nothing.
     */
    fun commitPendingOrnament() {
        if (!ornamentEnabled) {
            dataProvider.gallery?.updateOrnament(pendingOrnament, MetaGallery.GalleryOrnamentAction.ADD)
            ornamentGrid.postDelayed({ ornamentEnabled = true }, 500L)
        }
    }

    /**
     * Handles load-more, reload, binding and clicks for one kind. It looks up the grid and adapter
     * in the maps on each call, so for ORNAMENT it follows the current sub-grid.
     */
    inner class RecyclerViewListener(var kind: GalleryAssetKind) :
        BaseRecyclerView.LoadMoreListener {
        /**
         * Positions of rows bound while flagged new; their refresh waits until they leave the
         * visible range, so rows are not redrawn while in view.
         */
        private val pendingIndexes = ConcurrentLinkedDeque<Int>()

        override fun onReload() {
            reload(kind)
        }

        override fun onRangeChanged(firstVisibleItemPos: Int, lastVisibleItemPos: Int) {
            // 可见范围外的待刷新项立即刷新，可见范围内的重新入队
            if (pendingIndexes.size > 0) {
                // Example: queue [5, 20, 7], visible range 4..10. 5 is visible, goes to the back
                // and becomes start; 20 is refreshed and dropped; 7 goes to the back; 5 comes
                // round again, matches start, is re-queued and the loop stops with [7, 5] left.
                // Without the start check the loop would never end while every queued row is
                // visible.
                var start: Int? = null
                var attempts: Int? = pendingIndexes.pollFirst()
                while (attempts != null) {
                    if (attempts in firstVisibleItemPos..lastVisibleItemPos) {
                        pendingIndexes.addLast(attempts)
                        if (start == null) {
                            start = attempts
                        } else if (start == attempts) {
                            return
                        }
                    } else {
                        ornamentAdapters[kind]?.notifyItemChanged(attempts)
                    }
                    attempts = pendingIndexes.pollFirst()
                }
            }
        }

        /**
         * Starts a page load only when the footer is not already LOADING and the collection has
         * more. The footer is set to LOADING before the launch, so further scroll events cannot
         * start a second load.
         */
        override fun onLoadMore() {
            if (gridsByKind[kind]?.footerLoadingView
                    ?.loadingStatus != BaseRecyclerView.DragLoadingState.LOADING && dataProvider.getCollection(kind).hasMore()) {
                gridsByKind[kind]?.footerLoadingView
                    ?.changeLoadingStatus(BaseRecyclerView.DragLoadingState.LOADING, "")
                val owner = context as? LifecycleOwner ?: return
                // On failure the footer returns to NORMAL, so scrolling can trigger the load
                // again.
                val handler = CoroutineExceptionHandler { _, _ ->
                    owner.lifecycleScope.launch(Dispatchers.Main) {
                        gridsByKind[kind]?.footerLoadingView
                            ?.changeLoadingStatus(BaseRecyclerView.DragLoadingState.NORMAL, "")
                    }
                }
                owner.lifecycleScope.launch(handler) {
                    withContext(Dispatchers.IO) {
                        dataProvider.getCollection(kind).loadNextPage()
                    }
                    // After loading, the adapter is redrawn and the footer shows NORMAL or END
                    // according to the collection's new hasMore.
                    withContext(Dispatchers.Main) {
                        ornamentAdapters[kind]?.notifyDataSetChanged()
                        val footer = gridsByKind[kind]?.footerLoadingView
                        if (dataProvider.getCollection(kind).hasMore()) {
                            footer?.changeLoadingStatus(BaseRecyclerView.DragLoadingState.NORMAL, "")
                        } else {
                            footer?.changeLoadingStatus(BaseRecyclerView.DragLoadingState.END, "")
                        }
                    }
                }
            }
        }

        // 记录展示过的新道具，等待标记已读
        override fun onDataChanged(position: Int) {
            // Out-of-range positions are ignored. The first bind of a new asset queues its id and
            // position, and isNew is cleared on every bind, so the later refresh draws the row as
            // seen. Example: asset x bound as new at row 3 queues x's id and 3; binding it again
            // adds nothing.
            val asset = dataProvider.getCollection(kind).assets.getOrNull(position) ?: return
            if (asset.isNew && !pendingPropIds.contains(asset.id)) {
                pendingPropIds.add(asset.id)
                pendingIndexes.add(position)
            }
            asset.isNew = false
        }

        /**
         * Runs the asset's load with the collection marked as loading, after cancelling the load
         * of any asset still in progress. Exceptions from load are caught, so the loading flag and
         * loadingAsset are always reset.
         */
        private fun applyAsset(
            collection: GalleryAssetCollection,
            asset: GalleryAsset
        ) {
            if (loadingAsset != null) {
                loadingAsset!!.cancelLoad()
            }
            collection.setLoading(true)
            loadingAsset = asset
            try {
                asset.load()
            } catch (ex: Exception) {
            }
            loadingAsset = null
            collection.setLoading(false)
        }

        /**
         * Linear search of the gallery's medals by id; null when the gallery is not loaded or no
         * medal matches.
         */
        private fun findMedal(assetId: String): GalleryAsset? {
            if (dataProvider.gallery == null) {
                return null
            }
            for (asset in dataProvider.gallery?.medals!!) {
                if (asset.id == assetId) {
                    return asset
                }
            }
            return null
        }

        private fun onAssetSelected(asset: GalleryAsset, success: Boolean) {
            loadGalleryAsset(kind, success, asset)
        }

        /** Downloads the asset with its collection marked as loading (blocking). */
        fun updateCollection(collection: GalleryAssetCollection, asset: GalleryAsset) {
            applyAsset(collection, asset)
        }

        fun notifyAssetLoad(asset: GalleryAsset, selected: Boolean) {
            onAssetSelected(asset, selected)
        }

        fun findAssetById(assetId: String): GalleryAsset? = findMedal(assetId)

        /**
         * Downloads the asset on the IO dispatcher first, then continues on the main thread only
         * while it is still the selected asset.
         * Medals toggle: a medal already in the gallery is removed and loaded with selected false;
         * otherwise it is added and loaded with selected true. Every other kind loads as selected.
         * The medal list is changed before loadGalleryAsset, which sends the updated list.
         */
        private fun itemSelect(assetFromPosition: GalleryAsset) {
            val lifecycleScope = (context as? LifecycleOwner ?: return).lifecycleScope
            lifecycleScope.launch(Dispatchers.Main.immediate) {
                val collection = dataProvider.getCollection(kind)
                withContext(Dispatchers.IO) {
                    applyAsset(collection, assetFromPosition)
                }
                if (selectedAsset?.id != assetFromPosition.id) return@launch
                if (kind == GalleryAssetKind.MEDAL) {
                    val medal = findMedal(assetFromPosition.id)
                    val medals = dataProvider.gallery?.medals
                    if (medal != null) {
                        medals?.remove(medal)
                        onAssetSelected(assetFromPosition, false)
                    } else {
                        medals?.add(assetFromPosition)
                        onAssetSelected(assetFromPosition, true)
                    }
                } else {
                    onAssetSelected(assetFromPosition, true)
                }
            }
        }

        /**
         * Records the clicked asset as selectedAsset for luaGalleryLoad and marks it selected in
         * its collection. Ornaments go to processSpaceOrOrnamentClicked with their position; other
         * kinds go through itemSelect. Positions outside the collection are ignored.
         */
        override fun onClick(position: Int, view: View) {
            lastClickTime = System.currentTimeMillis()
            val collection = dataProvider.getCollection(kind)
            val asset = collection.assets.getOrNull(position) ?: return
            selectedAsset = asset
            collection.select(asset.id)
            getAssetsOfKind(kind).add(asset)
            if (collection.kind == GalleryAssetKind.ORNAMENT) {
                processSpaceOrOrnamentClicked(GalleryAssetKind.ORNAMENT, asset, position)
            } else {
                itemSelect(asset)
            }
            reportItemExposure(kind, view, asset)
        }

        // RecyclerView的监听器，主要负责分页的刷新数据
        private suspend fun loadMore() {
            // Read before loading because it is where new items start: 20 items before and 30
            // after gives notifyItemRangeInserted(20, 10).
            val startPos = dataProvider.sectionOf(kind).items().size
            withContext(Dispatchers.Default) {
                dataProvider.sectionOf(kind).loadNextPage()

            }
            //执行完加载更多完成，通知更新数据
            withContext(Dispatchers.Main) {

                val newDataCount = dataProvider.sectionOf(kind).items().size
                // When no adapter is registered for kind, the safe call skips notification.
                ornamentAdapters[kind]?.notifyItemRangeInserted(startPos, newDataCount - startPos)
                if (dataProvider.sectionOf(kind).hasMore()) {
                    //还有下一页，重置加载状态
                    gridsByKind[kind]?.footerLoadingView?.changeLoadingStatus(BaseRecyclerView.DragLoadingState.NORMAL)
                } else {
                    //没有更多了
                    gridsByKind[kind]?.footerLoadingView?.changeLoadingStatus(BaseRecyclerView.DragLoadingState.END)
                }
            }
        }

        /**
         * 加载失败了
         */
        private fun showErrorFooter() {
            gridsByKind[kind]?.footerLoadingView?.changeLoadingStatus(BaseRecyclerView.DragLoadingState.ERROR)
        }
    }

    private fun runApprovalCheck() {
        checkApprovalStatusFun()
    }

    /**
     * The key passed in is the one under which this element is stored and looked up in a coroutine
     * context.
     */
    internal class ApprovalStatusErrorHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            "checkApprovalStatus error:${exception}"
        }
    }

    /**
     * Retry action for a skeleton; it asks the wrapped grid to reload.
     */
    inner class GridReloadListener(var gridView: GalleryGridView) : Skeleton.RetryListener {
        override fun onRetry() {
            gridView.reload()
        }
    }

    /**
     * Returns a new list of what the gallery holds for a kind: all ornaments, the single space,
     * floor, wallpaper or pedestal if set, or all medals for MEDAL and any other kind. The list is
     * empty when the gallery is not loaded, and adding to it leaves the gallery unchanged.
     */
    private fun getAssetsOfKind(kind: GalleryAssetKind): ArrayList<GalleryAsset> {
        val metaGallery = dataProvider.gallery
        val result = arrayListOf<GalleryAsset>()
        if (metaGallery == null) return result

        when (kind) {
            GalleryAssetKind.ORNAMENT -> {
                result.addAll(metaGallery.ornaments)
            }
            GalleryAssetKind.SPACE -> {
                metaGallery.space?.let { result.add(it) }
            }
            GalleryAssetKind.FLOOR -> {
                metaGallery.floor?.let { result.add(it) }
            }
            GalleryAssetKind.WALLPAPER -> {
                metaGallery.wallpaper?.let { result.add(it) }
            }
            GalleryAssetKind.PEDESTAL -> {
                metaGallery.pedestal?.let { result.add(it) }
            }
            else -> {
                result.addAll(metaGallery.medals)
            }
        }
        return result
    }

    /**
     * Applies the pair chosen by the replace dialog's SELECT action: the placed ornament is
     * deleted, its replacement added, and the dialog redrawn. Does nothing without an open dialog
     * or a chosen pair.
     */
    fun confirmReplaceOrnament() {
        val dialog = replaceDialog ?: return
        val target = dialog.replacePair ?: return
        val (current, replace) = target
        dataProvider.gallery?.updateOrnament(current, MetaGallery.GalleryOrnamentAction.DELETE)
        dataProvider.gallery?.updateOrnament(replace, MetaGallery.GalleryOrnamentAction.ADD)
        replaceDialog?.refresh()
    }

    /**
     * Shows the dialog for an ornament that is already placed: cancel only closes it, reclaim
     * unloads it from the scene and removes it from the gallery, and go sends MoveToPlace. The
     * ornament's JSON is parsed once here; if parsing fails, result stays null and reclaim and go
     * send no scene message.
     */
    fun showOperateDialog(asset: GalleryAsset) {
        val resultDialog = FansDialog.Builder(GalleryOperateOrnamentDialog::class.java, context).apply {
            setName("OperateOrnamentDialog")
            setTag("OperateOrnamentDialog")
            setCancelable(true)
        }.build() as GalleryOperateOrnamentDialog
        resultDialog.setOrnamentName(asset.name)
        var result: JSONObject? = null
        try {
            result = JSON.parseObject(asset.ornamentJson)
        } catch (t: Throwable) {

        }
        // Inside these lambdas this is the decorator, which the handlers use for tracking and
        // state.
        resultDialog.setCancelListener {
            // 取消弹框
            onOperateCancel(resultDialog, this)
        }
            .setReclaimListener {
                onOperateRecycle(
                    resultDialog,
                    result,
                    this,
                    asset
                )
            }
            .setGoListener {
                onOperateMoveToPlace(
                    resultDialog,
                    result,
                    this
                )
            }.show()
        SpmTracker.expose(this, "a2811.b52311.c344923_c401305.d402502")
        SpmTracker.expose(this, "a2811.b52311.c344923_c401305.d402503")
        SpmTracker.expose(this, "a2811.b52311.c344923_c401305.d402504")
        SpmTracker.expose(this, "a2811.b52311.c344923_c401305")
    }

    private fun onOperateCancel(
        resultDialog: GalleryOperateOrnamentDialog,
        galleryDecorator: MetaGalleryDecorator
    ) {
        resultDialog.dismiss()
        SpmTracker.click(galleryDecorator, "a2811.b52311.c344923_c401305.d402504")
    }

    /**
     * The scene message sets isChangedToPreviewMode to the string "true", while the replace
     * dialog's UNLOAD sends "false". The gallery delete and the refresh of the row at
     * currentOrnamentIndex, set when the ornament was tapped, happen even without a parsed result.
     */
    private fun onOperateRecycle(
        resultDialog: GalleryOperateOrnamentDialog,
        result: JSONObject?,
        galleryDecorator: MetaGalleryDecorator,
        asset: GalleryAsset
    ) {
        resultDialog.dismiss()
        if (null != result) {
            result["isChangedToPreviewMode"] = "true"
            galleryDecorator.luaOrnamentInvocation(
                "NativeMessageManager",
                "UnloadObj",
                result
            )
        }
        ToastUtil2.show("摆件已收回，可重新摆放到空间中")
        val metaGallery = galleryDecorator.dataProvider.gallery
        metaGallery?.updateOrnament(asset, MetaGallery.GalleryOrnamentAction.DELETE)
        galleryDecorator.ornamentGrid.currentOrnamentAdapter
            .notifyItemChanged(galleryDecorator.currentOrnamentIndex)
        SpmTracker.click(galleryDecorator, "a2811.b52311.c344923_c401305.d402502")
    }

    private fun onOperateMoveToPlace(
        resultDialog: GalleryOperateOrnamentDialog,
        result: JSONObject?,
        galleryDecorator: MetaGalleryDecorator
    ) {
        resultDialog.dismiss()
        if (null != result) {
            galleryDecorator.luaOrnamentInvocation(
                "NativeMessageManager",
                "MoveToPlace",
                result
            )
        }
        SpmTracker.click(galleryDecorator, "a2811.b52311.c344923_c401305.d402503")
    }

    /**
     * Reports an exposure and a click for the asset's kind, with its id as decoration_id. An
     * AVAILABLE ornament reports one extra pair, and for a medal the second pair sends the id
     * under medal_id instead.
     */
    private fun reportItemExposure(
        kind: GalleryAssetKind,
        ll: View,
        assetFromPosition: GalleryAsset
    ) {
        val payload = HashMap<String, String>().apply {
            this["decoration_id"] = assetFromPosition.id
        }
        when (kind) {
            GalleryAssetKind.ORNAMENT -> {
                if (assetFromPosition.ornamentStatus == GalleryAsset.OrnamentStatus.AVAILABLE) {
                    SpmTracker.exposeWithParams(
                        ll,
                        "a2811.b52311.c344923.d402500",
                        payload
                    )
                    SpmTracker.clickWithParams(
                        ll,
                        "a2811.b52311.c344923.d402500",
                        payload
                    )
                }
                SpmTracker.exposeWithParams(ll, "a2811.b52311.c344923.d402477", payload)
                SpmTracker.clickWithParams(ll, "a2811.b52311.c344923.d402477", payload)
            }
            GalleryAssetKind.SPACE -> {
                SpmTracker.clickWithParams(ll, "a2811.b52311.c125412.d260089", payload)
                SpmTracker.exposeWithParams(ll, "a2811.b57393.c307802.d318184", payload)
                SpmTracker.clickWithParams(ll, "a2811.b57393.c307802.d318184", payload)
            }
            GalleryAssetKind.FLOOR -> {
                SpmTracker.clickWithParams(ll, "a2811.b52311.c125412.d260090", payload)
                SpmTracker.exposeWithParams(ll, "a2811.b57393.c307803.d318185", payload)
                SpmTracker.clickWithParams(ll, "a2811.b57393.c307803.d318185", payload)
            }
            GalleryAssetKind.WALLPAPER -> {
                SpmTracker.clickWithParams(ll, "a2811.b52311.c125412.d260091", payload)
                SpmTracker.exposeWithParams(ll, "a2811.b57393.c307804.d318186", payload)
                SpmTracker.clickWithParams(ll, "a2811.b57393.c307804.d318186", payload)
            }
            GalleryAssetKind.PEDESTAL -> {
                SpmTracker.clickWithParams(ll, "a2811.b52311.c125412.d260092", payload)
                SpmTracker.exposeWithParams(ll, "a2811.b57393.c307805.d318187", payload)
                SpmTracker.clickWithParams(ll, "a2811.b57393.c307805.d318187", payload)
            }
            GalleryAssetKind.MEDAL -> {
                SpmTracker.clickWithParams(ll, "a2811.b52311.c125412.d260093", payload)
                SpmTracker.exposeWithParams(
                    ll,
                    "a2811.b57393.c307806.d318188",
                    mutableMapOf("medal_id" to assetFromPosition.id)
                )
                SpmTracker.clickWithParams(
                    ll,
                    "a2811.b57393.c307806.d318188",
                    mutableMapOf("medal_id" to assetFromPosition.id)
                )
            }
            else -> {
            }
        }
    }

    /**
     * Sends OnLoadGallery with one JSON entry keyed by kind, holding the asset's id and resource
     * path; for medals the whole current medal list is sent. Example: medals [a, b] and a tap on
     * c: itemSelect adds c first, so [a, b, c] goes out with isAdding true. Any other kind,
     * ORNAMENT included, throws IllegalAccessException. Returns before isAdding changes when the
     * gallery is not loaded.
     */
    fun loadGalleryAsset(tag: GalleryAssetKind, selected: Boolean, asset: GalleryAsset) {
        val metaGallery = dataProvider.gallery ?: return
        isAdding = selected
        val params = JSONObject()
        val assetJson = JSONObject()
        assetJson["id"] = asset.id
        assetJson["path"] = asset.resource.path
        when (tag) {
            GalleryAssetKind.SPACE -> params["space"] = assetJson
            GalleryAssetKind.FLOOR -> params["floor"] = assetJson
            GalleryAssetKind.WALLPAPER -> params["wallpaper"] = assetJson
            GalleryAssetKind.PEDESTAL -> params["pedestal"] = assetJson
            GalleryAssetKind.MEDAL -> {
                val medals = JSONArray()
                for (medal in metaGallery.medals) {
                    val medalJson = JSONObject()
                    medalJson["id"] = medal.id
                    medalJson["path"] = medal.resource.path
                    medals.add(medalJson)
                }
                params["medals"] = medals
            }
            else -> throw IllegalAccessException("未知的装扮类型: $tag")
        }
        luaInvocation("NativeMessageManager", "OnLoadGallery", params)
        // A space change triggers an ornament reload, and other kinds resend the placed ornaments.
        // The position argument is read only for ORNAMENT, which never reaches this call.
        processSpaceOrOrnamentClicked(tag, asset, -1)
    }

    /**
     * Calls the data provider's load directly on the calling thread, and only when it reports that
     * it has not loaded.
     */
    fun ensureGalleryLoaded() {
        if (!dataProvider.isLoaded()) {
            dataProvider.load()
        }
    }

    /**
     * Routes by kind: ORNAMENT handles placing a tapped ornament, SPACE reloads the ornaments for
     * a newly chosen space, and every other kind resends the list of placed ornaments to the
     * scene.
     */
    private fun processSpaceOrOrnamentClicked(kind: GalleryAssetKind, asset: GalleryAsset, position: Int) {
        when (kind) {
            GalleryAssetKind.ORNAMENT -> {
                // While an add waits for commitPendingOrnament, ornament taps are ignored.
                if (!ornamentEnabled) return
                currentOrnamentIndex = position
                val placedAsset = dataProvider.gallery?.ornaments?.find { it.id == asset.id }
                // Tapping an ornament that is already placed opens the operate dialog instead of
                // adding a second copy.
                if (placedAsset != null) {
                    showOperateDialog(asset)
                    return
                }
                when (asset.ornamentStatus) {
                    GalleryAsset.OrnamentStatus.AVAILABLE -> {
                        val ornamentTotalSize = dataProvider.gallery?.ornaments?.size ?: 0
                        val mapper = DecorationTypeMapper.instance
                        // mapper.number() is the placement limit. Example: with a limit of 5, 4
                        // placed ornaments allow the add, and 5 show the limit toast.
                        if (ornamentTotalSize < mapper.number()) {
                            pendingOrnament = asset
                            val result = try {
                                JSON.parseObject(asset.ornamentJson)
                            } catch (t: Throwable) {
                                null
                            }
                            // ornamentEnabled is cleared only when the message is sent; if parsing
                            // fails, taps stay enabled although pendingOrnament is already set.
                            if (null != result) {
                                ornamentEnabled = false
                                result["isAdd"] = true
                                luaOrnamentInvocation(
                                    "NativeMessageManager",
                                    "AddOrReplaceOrnament",
                                    result
                                )
                            }
                        } else {
                            ToastUtil2.show("当前空间已摆放${mapper.number()}个摆件，已到达摆放上限")
                        }
                    }
                    GalleryAsset.OrnamentStatus.UNAVAILABLE -> ToastUtil2.show("请移动位置靠近墙面再添加摆件")
                    GalleryAsset.OrnamentStatus.WITHOUT_WALL -> ToastUtil2.show("当前空间模版不支持墙挂装饰")
                    else -> {
                    }
                }
            }
            GalleryAssetKind.SPACE -> {
                val ornamentCollection =
                    dataProvider.getCollection(GalleryAssetKind.ORNAMENT) as GalleryOrnamentAssetCollection
                // Tapping the space that is already selected does nothing; a new space id reloads
                // the ornament collection for that space.
                if (asset.id != ornamentCollection.selectedSpaceId) {
                    ornamentCollection.selectedSpaceId = asset.id
                    isSpaceChanged = true
                    reload(GalleryAssetKind.ORNAMENT)
                }
            }
            else -> {
                // Builds the scene's full list of placed ornaments with their resource and
                // transform fields; isSpaceChanged is always false on this path.
                val params = JSONObject()
                params["spaceId"] = dataProvider.gallery?.space?.id
                params["isSpaceChanged"] = false
                val decoratedOrnaments = ArrayList<JSONObject>()
                dataProvider.gallery?.ornaments?.forEach { ornament ->
                    if (ornament.ornamentType.isNullOrEmpty()) {
                        logError(
                            "tab3_ornament",
                            "processSpaceOrOrnamentClicked dataProvider gallery ornamentType is ${ornament.ornamentType}!"
                        )
                    }
                    // A missing type is logged above and sent as an empty string.
                    decoratedOrnaments.add(Utils.GalleryConverter.ornamentJson(ornament))
                }
                params["decoratedOrnamentList"] = decoratedOrnaments
                luaOrnamentInvocation("NativeMessageManager", "OnLoadSpaceOrnaments", params)
            }
        }
    }

    /**
     * Handles the scene's reply to OnLoadGallery. On success the selected asset goes into its
     * gallery slot; for ornaments the list is replaced by a one-element list, and medals change
     * nothing here because itemSelect already edited the list. On failure only medals are undone:
     * a medal being added is removed, and one being removed is put back.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun luaGalleryLoad(loadSuccess: Boolean, data: String?) {
        val metaGallery = dataProvider.gallery ?: return
        // Captured before the slot changes, so it holds the previous assets of that kind, whose
        // rows must be redrawn as deselected. Example: floor A loaded and B tapped gives [A], so
        // the rows for both B and A are refreshed.
        val loadedAssets = if (selectedAsset != null) getAssetsOfKind(selectedAsset!!.kind) else null
        if (loadSuccess) {
            when (selectedAsset?.kind) {
                GalleryAssetKind.ORNAMENT -> metaGallery.ornaments = arrayListOf(selectedAsset!!)
                GalleryAssetKind.SPACE -> metaGallery.space = selectedAsset
                GalleryAssetKind.FLOOR -> metaGallery.floor = selectedAsset
                GalleryAssetKind.WALLPAPER -> metaGallery.wallpaper = selectedAsset
                GalleryAssetKind.PEDESTAL -> metaGallery.pedestal = selectedAsset
                else -> {
                }
            }
        } else if (selectedAsset?.kind == GalleryAssetKind.MEDAL) {
            selectedAsset?.let {
                if (isAdding) {
                    metaGallery.medals.remove(it)
                } else {
                    metaGallery.medals.add(it)
                }
            }
        }
        if (selectedAsset == null) return
        val assets = dataProvider.getCollection(selectedAsset!!.kind).assets
        // Each matching row is refreshed through lifecycleScope, which runs the update on the main
        // thread.
        for (index in assets.indices) {
            if (assets[index].id == selectedAsset!!.id) {
                (context as? LifecycleOwner)?.lifecycleScope?.launch {
                    ornamentAdapters[selectedAsset!!.kind]?.notifyItemChanged(index)
                }
            }
            loadedAssets?.forEach { loaded ->
                if (assets[index].id == loaded.id) {
                    (context as? LifecycleOwner)?.lifecycleScope?.launch {
                        ornamentAdapters[selectedAsset!!.kind]?.notifyItemChanged(index)
                    }
                }
            }
        }
    }

    /**
     * Prepares the ornament tab to open on an asset: it becomes the focused asset, and if its
     * type's list is already loaded it moves to the front and that type's sub-tab is selected. In
     * every case the next onOrnamentListUpdated selects the ornament tab, and the host's
     * begin-decorating callback runs.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun beginDecorating(asset: GalleryAsset?) {
        if (asset != null) {
            val ornamentCollection =
                dataProvider.getCollection(GalleryAssetKind.ORNAMENT) as GalleryOrnamentAssetCollection
            ornamentCollection.focusedAsset = asset
            // When the type is not loaded yet, only focusedAsset is kept; addOrnamentChildView
            // picks its type's sub-tab after the next ornament reload.
            if (!ornamentCollection.ornamentsByType[asset.ornamentType].isNullOrEmpty()) {
                ornamentCollection.moveFocusedAssetToFront()
                val ornamentTypes = dataProvider.ornamentTypes
                val focusedAsset = ornamentCollection.focusedAsset
                if (focusedAsset != null) {
                    val index = ornamentTypes.indexOfFirst { it == focusedAsset.ornamentType }
                    // indexOfFirst gives -1 for an unknown type, which this range check rejects.
                    if (index in ornamentTypes.indices) {
                        ornamentCollection.currentType = ornamentTypes[index]
                        ornamentGrid.changeChildView(index)
                        ornamentGrid.setCurrentOrnamentType(index)
                        ornamentAdapters[GalleryAssetKind.ORNAMENT]?.notifyDataSetChanged()
                    }
                }
            }
        }
        pendingOrnamentSelect = true
        openSheetBeginDecorating()
    }

    /**
     * Handles the scene's report that a placed ornament was removed. The payload is parsed as a
     * MobileDecorationOrnamentModel, the placed ornament with the same unique id is deleted from
     * the gallery, and the grid for its type is redrawn. The gallery is loaded first; a null or
     * unparsable payload, or a model without a type, stops after that.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun onOrnamentRemoved(param: String?) {
        ensureGalleryLoaded()
        param ?: return
        val model = try {
            JSON.parseObject(param, MobileDecorationOrnamentModel::class.java)
        } catch (t: Throwable) {
            null
        }
        val decorationType = model?.decorationType ?: return
        val removedAsset = dataProvider.gallery?.ornaments?.find {
            it.id == model.decorationUniqueId
        }
        dataProvider.gallery?.updateOrnament(removedAsset, MetaGallery.GalleryOrnamentAction.DELETE)
        ornamentGrid.getOrnamentAdapter(decorationType)?.notifyDataSetChanged()
    }

    /**
     * Applies a moved, scaled or rotated ornament from the scene. The asset is found in its type's
     * list by unique id and given the new transform, then the gallery records an UPDATE. Position,
     * scale and rotation must all be present; if any is null the change is logged and nothing is
     * stored.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun onOrnamentUpdated(param: String?) {
        param ?: return

        val resultJSON = try {
            JSON.parseObject(param, MobileDecorationOrnamentModel::class.java)
        } catch (t: Throwable) {
            null
        }
        val ornamentCollection =
            dataProvider.getCollection(GalleryAssetKind.ORNAMENT) as GalleryOrnamentAssetCollection
        val decorationType = resultJSON?.decorationType ?: return
        val currentAsset =
            ornamentCollection.ornamentsByType[decorationType]?.find {
                it.id == resultJSON.decorationUniqueId
            }
        if (null != currentAsset) {
            if (resultJSON.position == null || resultJSON.scale == null || resultJSON.rotation == null) {
                logError("tab3_ornament",
                    "Ornament place Failed! position:${resultJSON.position} scale:${resultJSON.scale} rotation:${resultJSON.rotation}" )
                return
            }
            currentAsset.position = resultJSON.position
            currentAsset.scale = resultJSON.scale
            currentAsset.rotation = resultJSON.rotation
        }
        dataProvider.gallery?.updateOrnament(currentAsset, MetaGallery.GalleryOrnamentAction.UPDATE)
        ornamentGrid.getOrnamentAdapter(decorationType)?.notifyDataSetChanged()
    }

    // 摆件列表发生变化
    @SuppressLint("NotifyDataSetChanged")
    fun onOrnamentListUpdated(param: String?) {
        // Regroups the ornament collection from the payload for the current space, setting the
        // space id first (empty when there is none). If beginDecorating asked for it, the tab with
        // the ornament tab's title from show() is selected once, which runs onTabSelected and its
        // reload check.
        val ornamentCollection =
            dataProvider.getCollection(GalleryAssetKind.ORNAMENT) as GalleryOrnamentAssetCollection
        ornamentCollection.spaceId = dataProvider.gallery?.space?.id ?: ""
        ornamentCollection.updateOrnaments(dataProvider.ornamentTypes, param)

        if (pendingOrnamentSelect) {
            for (index in 0 until tabView.tabs.size) {
                if (tabView.tabs[index].title == "摆件") {
                    tabView.select(index)
                }
            }
            pendingOrnamentSelect = false
        }
        // Redraws the current sub-grid only when type groups exist, since the sub-tabs are built
        // from typeInfo.
        if (ornamentCollection.typeInfo.isNotEmpty()) {
            ornamentGrid.currentOrnamentAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Parses a JSON array of ornament models and passes it to the gallery; null or unparsable
     * input changes nothing.
     */
    fun applyOrnamentList(param: String?) {
        param ?: return
        val models = try {
            JSON.parseArray(param, MobileDecorationOrnamentModel::class.java)
        } catch (t: Throwable) {
            null
        }
        if (models != null) {
            dataProvider.gallery?.updateOrnamentModels(models)
        }
    }

    /**
     * Opens the dialog for replacing a placed ornament with another of the same type. The dialog
     * is built and stored before the payload is checked, so a null or unparsable payload leaves
     * replaceDialog set but not shown. Dialog data is set only when the model has a unique id.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun showReplaceOrnamentDialog(param: String?) {
        replaceDialog = FansDialog.Builder(GalleryReplaceOrnamentDialog::class.java, context).apply {
            setName("ReplaceOrnamentDialog")
            setTag("ReplaceOrnamentDialog")
            setCancelable(true)
        }.build() as GalleryReplaceOrnamentDialog
        param ?: return
        val model = try {
            JSON.parseObject(param, MobileDecorationOrnamentModel::class.java)
        } catch (t: Throwable) {
            null
        }
        val ornamentType = model?.decorationType ?: return
        val decorationUniqueId = model.decorationUniqueId
        if (decorationUniqueId != null) {
            replaceDialog?.setData(ornamentType, decorationUniqueId, dataProvider)
        }
        replaceDialog?.setActionListener { preAssetId: String, currentAssetId: String,
                                           type: GalleryReplaceOrnamentDialog.ActionType ->
            val ornamentCollection =
                dataProvider.getCollection(GalleryAssetKind.ORNAMENT) as GalleryOrnamentAssetCollection
            // Candidates come from the collection's list for the payload's type; a type that is
            // not loaded gives an empty list, so the lookups find nothing.
            val ornaments = ornamentCollection.ornamentsByType[ornamentType] ?: ArrayList()
            when (type) {
                // SELECT previews the swap in the scene with isAdd false and records the pair for
                // confirmReplaceOrnament; the gallery changes only on confirm.
                GalleryReplaceOrnamentDialog.ActionType.SELECT -> {
                    val preAsset = dataProvider.gallery?.ornaments?.find { it.id == preAssetId }
                    val currentAsset = ornaments.find { it.id == currentAssetId }
                    if (preAsset != null && currentAsset != null) {
                        replaceDialog?.replacePair = Pair(preAsset, currentAsset)
                        val result = try {
                            JSON.parseObject(currentAsset.ornamentJson)
                        } catch (t: Throwable) {
                            null
                        }
                        if (result != null) {
                            result["isAdd"] = false
                            luaOrnamentInvocation("NativeMessageManager", "AddOrReplaceOrnament", result)
                        }
                    }
                }
                // UNLOAD removes the candidate from the scene and from the gallery's placed
                // ornaments at once.
                GalleryReplaceOrnamentDialog.ActionType.UNLOAD -> {
                    val currentAsset = ornaments.find { it.id == currentAssetId }
                    if (currentAsset != null) {
                        val result = try {
                            JSON.parseObject(currentAsset.ornamentJson)
                        } catch (t: Throwable) {
                            null
                        }
                        if (result != null) {
                            result["isChangedToPreviewMode"] = "false"
                            luaOrnamentInvocation("NativeMessageManager", "UnloadObj", result)
                        }
                        dataProvider.gallery?.updateOrnament(currentAsset, MetaGallery.GalleryOrnamentAction.DELETE)
                    }
                }
                // FINISH restarts the scene editor, redraws that type's grid and footer, and drops
                // the dialog reference, after which confirmReplaceOrnament does nothing.
                GalleryReplaceOrnamentDialog.ActionType.FINISH -> {
                    luaOrnamentInvocation("NativeMessageManager", "StartEditor", JSONObject())
                    ornamentGrid.getOrnamentAdapter(ornamentType)?.notifyDataSetChanged()
                    if (ornamentCollection.hasMoreByType[ornamentType] == true) {
                        ornamentGrid.getGridView(ornamentType)?.footerLoadingView
                            ?.changeLoadingStatus(BaseRecyclerView.DragLoadingState.NORMAL)
                    } else {
                        ornamentGrid.getGridView(ornamentType)?.footerLoadingView
                            ?.changeLoadingStatus(BaseRecyclerView.DragLoadingState.END)
                    }
                    if (replaceDialog != null) {
                        replaceDialog = null
                    }
                }
                else -> {
                }
            }
        }
        replaceDialog?.show()
    }

    /** The scene asks for the ornament tab: it is selected once the ornament list arrives. */
    fun selectTab(asset: GalleryAsset?) {
        beginDecorating(asset)
    }

    /** The gallery being decorated. */
    val metaGallery: MetaGallery?
        get() = dataProvider.gallery

    /** The sheet closed: seen NEW marks are cleared and no asset stays selected. */
    fun reset() {
        markPropsAsRead()
        selectedAsset = null
    }

    /** Builds the panel once the host has created the decorator. */
    fun initialize() {
        show()
    }

    fun onSheetShown() {
        onShow()
    }

    /**
     * The host put the gallery back to its snapshot: requests in flight are forgotten and every
     * grid and the introduction are drawn from the restored gallery.
     */
    fun onRollback() {
        selectedAsset = null
        pendingOrnament = null
        ornamentEnabled = true
        replaceDialog = null
        resetSelections()
        refreshDescView()
    }

    /**
     * The scene's answer to GetPlaceStatus: a JSON object mapping ornament types to whether they
     * can be placed where the camera stands (true or 0: yes, false or 1: too far from a wall,
     * 2: the space has no wall for it); "status" alone applies to every type.
     */
    fun onGetPlaceStatus(data: String?) {
        val json = try {
            JSON.parseObject(data ?: return)
        } catch (t: Throwable) {
            null
        } ?: return
        val ornamentCollection =
            dataProvider.getCollection(GalleryAssetKind.ORNAMENT) as GalleryOrnamentAssetCollection
        for ((type, value) in json) {
            val status = placeStatusOf(value) ?: continue
            if (type == "status") ornamentCollection.setPlaceStatusForAll(status) else ornamentCollection.setPlaceStatus(type, status)
        }
        ornamentGrid.refreshGalleryDecorating()
    }

    /** A place status pushed by the host: its data when it has any, else yes or no for every type. */
    fun updatePlaceStatus(status: Boolean, data: String?) {
        if (!data.isNullOrBlank()) {
            onGetPlaceStatus(data)
            return
        }
        val ornamentCollection =
            dataProvider.getCollection(GalleryAssetKind.ORNAMENT) as GalleryOrnamentAssetCollection
        ornamentCollection.setPlaceStatusForAll(
            if (status) GalleryAsset.OrnamentStatus.AVAILABLE else GalleryAsset.OrnamentStatus.UNAVAILABLE
        )
        ornamentGrid.refreshGalleryDecorating()
    }

    private fun placeStatusOf(value: Any?): GalleryAsset.OrnamentStatus? = when (value) {
        true, 0 -> GalleryAsset.OrnamentStatus.AVAILABLE
        false, 1 -> GalleryAsset.OrnamentStatus.UNAVAILABLE
        2 -> GalleryAsset.OrnamentStatus.WITHOUT_WALL
        else -> null
    }

    /** The scene deleted a placed ornament. */
    fun onDeleteOrnament(data: String?) {
        onOrnamentRemoved(data)
    }

    /** The scene finished placing: its list of placed ornaments becomes the gallery's. */
    fun onPlacementDone(data: String?) {
        applyOrnamentList(data)
        onOrnamentListUpdated(data)
    }

    /** The scene placed the ornament sent with AddOrReplaceOrnament (isAdd true). */
    fun onOrnamentAdded() {
        commitPendingOrnament()
    }

    /** The scene swapped in the replacement chosen in the replace dialog (isAdd false). */
    fun onOrnamentUpdated() {
        confirmReplaceOrnament()
    }

    /** The scene left the add or move it was doing; the ornament it reports keeps its transform. */
    fun onCancelEditorOrnament(data: String?) {
        pendingOrnament = null
        ornamentEnabled = true
        onOrnamentUpdated(data)
    }

    /** The scene entered ornament editing; placed states are drawn again. */
    fun enterEditMode() {
        ornamentGrid.refreshGalleryDecorating()
    }

    fun setAddEnabled(enabled: Boolean) {
        setOrnamentEnabled(enabled)
    }

    /** The scene asks to replace a placed ornament. */
    fun onReplaceOrnament(data: String?) {
        showReplaceOrnamentDialog(data)
    }

    /** An ornament used from the backpack: the panel opens on it. */
    fun selectAddedOrnament(asset: GalleryAsset?) {
        beginDecorating(asset)
    }

    /** A decoration used from the backpack finished downloading: the scene loads it. */
    fun notifyAssetLoad(kind: GalleryAssetKind, selected: Boolean, asset: GalleryAsset) {
        loadGalleryAsset(kind, selected, asset)
    }

    internal fun invokeAddOrnamentChildViews() {
        addOrnamentChildView()
    }

    internal fun reloadAfterError(kind: GalleryAssetKind, t: Throwable) {
        reloadErrorCompletion(kind, t)
    }
}
