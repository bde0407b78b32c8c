/*
 * Shows one grid page per ornament type under a horizontal tab strip, and swaps the visible page
 * when a tab is chosen. initView has to run first: it reads the type list from the DataProvider
 * and builds one GalleryAssetAdapter and one GalleryGridView for each type. addChildView then
 * records a count for each tab and builds the tab strip. A tap on a tab goes through
 * setCurrentOrnamentType, which replaces the page under the tab bar and notifies
 * indexChangedListener. Exposures and clicks for tabs, the tips control and the guide dialog are
 * reported through SpmTracker.
 */
package com.beldanex.fans.biz.tab3

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.beldanex.fans.R
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.biz.commonerror.ErrorType
import com.beldanex.fans.biz.commonerror.FansErrorView
import com.beldanex.fans.uiwidget.dialog.FansDialog
import com.beldanex.fans.uiwidget.dialog.GalleryOrnamentGuideDialog
import com.beldanex.kui.BaseRecyclerView
import com.beldanex.fans.foundation.logger.SpmTracker

class GalleryOrnamentGridView : FrameLayout {

    /**
     * gridViews, ornamentAdapters and ornamentTypes share indices, so position i in each list
     * refers to the same ornament type.
     */
    private val gridViews: MutableList<GalleryGridView> = arrayListOf()
    private val ornamentAdapters: MutableList<GalleryAssetAdapter> = arrayListOf()
    private var ornamentTypes: List<String> = listOf()
    /**
     * Filled by addChildView with one count per tab; a count of zero makes setCurrentOrnamentType
     * show the empty-state view instead of the grid.
     */
    private val ornamentCounts: MutableList<Int> = arrayListOf()
    private var currentOrnamentType: String = ""
    /**
     * Only setCurrentOrnamentType changes this, and only after a range check against
     * ornamentTypes.
     */
    var currentTabIndex: Int = 0
        private set
    /**
     * Receives the newly selected type string after the page under the tab bar has been replaced.
     */
    internal var indexChangedListener: ((String) -> Unit)? = null

    fun setIndexChangedListener(listener: (String) -> Unit) {
        indexChangedListener = listener
    }

    private var container: LinearLayout? = null
    private var gridLayoutView: View? = null
    private var recyclerView: RecyclerView? = null
    /**
     * A single empty-state view, styled in initView and moved in and out of the container instead
     * of being recreated for each tab.
     */
    private val errorView = FansErrorView(context, FansErrorView.Type.SKELETON)

    constructor(context: Context): super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Throws IndexOutOfBoundsException before initView fills gridViews, because currentTabIndex
     * starts at 0 while the list is empty.
     */
    val currentGridView: GalleryGridView
        get() = gridViews[currentTabIndex]

    /**
     * An unknown type makes indexOf return -1, which getOrNull turns into null instead of
     * throwing.
     */
    fun getGridView(ornamentType: String): GalleryGridView? {
        val index = ornamentTypes.indexOf(ornamentType)
        return gridViews.getOrNull(index)
    }

    val currentOrnamentAdapter: GalleryAssetAdapter
        get() = ornamentAdapters[currentTabIndex]

    fun getOrnamentAdapter(ornamentType: String): GalleryAssetAdapter? {
        val index = ornamentTypes.indexOf(ornamentType)
        return ornamentAdapters.getOrNull(index)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun refreshGalleryDecorating() {
        // Returns early before initView; otherwise each grid gets -1 as its selected index and
        // each adapter redraws.
        if (gridViews.isEmpty()) {
            return
        }
        for (index in ornamentTypes.indices) {
            gridViews[index].setSelectedItemIndex(-1)
            ornamentAdapters[index].notifyDataSetChanged()
        }
    }

    /**
     * Expected to run once, because the adapter and grid lists are only appended to and never
     * cleared.
     */
    fun initView(dataProvider: DataProvider, loadMoreListener: BaseRecyclerView.LoadMoreListener) {
        errorView.setStyle(ErrorType.Style.CONTENT_EMPTY)
        errorView.showButton(false)
        errorView.setDetail(AppContextHolder.getAppContext().getString(R.string.collection_load_empty_ornament_content))

        val view = LayoutInflater.from(context).inflate(R.layout.gallery_ornament_grid_layout, null)
        gridLayoutView = view
        container = findViewById(R.id.gallery_ornament_grid_view_ll)

        ornamentTypes = dataProvider.getOrnamentTypes();
        for (index in ornamentTypes.indices) {
            ornamentAdapters.add(
                GalleryAssetAdapter(
                    GalleryAssetKind.ORNAMENT,
                    dataProvider
                )
            )
            GalleryGridView(context).apply {
                init(ornamentAdapters[index], loadMoreListener, null, 3)
            }.run {
                gridViews.add(this)
            }
        }
    }

    /**
     * Ignores indices that are out of range: with three types, tabIndex 3 returns at once and
     * leaves the tab and page unchanged.
     */
    fun setCurrentOrnamentType(tabIndex: Int) {
        if (tabIndex < 0 || tabIndex >= ornamentTypes.size) {
            return
        }

        currentTabIndex = tabIndex
        currentOrnamentType = ornamentTypes[tabIndex]
        container?.let {
            // The first child is the tab bar; the second is the current page
            if (it.childCount > 1) {
                it.removeViewAt(1)
            }
            if (tabIndex in gridViews.indices) {
                // A tab with no recorded count, because addChildView has not run yet, gets the
                // grid; only a known count of exactly 0 shows the empty view.
                if (ornamentCounts.indices.contains(tabIndex) && ornamentCounts[tabIndex] == 0) {
                    errorView.visibility = VISIBLE
                    it.addView(errorView)
                } else {
                    errorView.visibility = GONE
                    it.addView(gridViews[tabIndex])
                }
                // Fires only when a page was actually added, never when container is null.
                indexChangedListener?.invoke(currentOrnamentType)
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun addChildView(textList: List<Pair<String, Int>>) {
        // Does nothing when the count list already holds at least as many entries as textList; for
        // example, after three pairs have been stored, a call with three pairs returns here.
        if (ornamentCounts.size >= textList.size) {
            return
        }
        recyclerView = findViewById(R.id.gallery_ornament_grid_view_rv)
        recyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val data = mutableListOf<String>()
        ornamentCounts.clear()
        for (pair in textList) {
            // The tab label joins the name and the count with a space, so ("Wall", 5) becomes
            // "Wall 5".
            data.add(pair.first + " " + pair.second)
            ornamentCounts.add(pair.second)
        }
        recyclerView?.adapter = ChildViewAdapter(data, currentTabIndex).apply {
            // The page is swapped first, then the tab highlight moves and redraws, and only then
            // is the type reported.
            itemClickListener = {
                setCurrentOrnamentType(it)
                updateSelectedIndex(it)
                notifyDataSetChanged()
                trackOrnamentExposure(ornamentTypes[it])
            }
        }

        val tips = findViewById<View>(R.id.gallery_ornament_tips)
        tips.setOnClickListener {
            // Block repeated taps until the delay has passed
            tips.isClickable = false
            showGuideDialog()
            SpmTracker.trackClick(this, "a2811.b52311.c344923.d402505")
            tips.postDelayed({ tips.isClickable = true }, 1000L)
        }

        SpmTracker.trackExposure(this, "a2811.b52311.c344923.d402505")
        SpmTracker.trackExposure(this, "a2811.b52311.c344923")
    }

    /**
     * Both close and confirm dismiss the dialog, but only confirm reports a click; the exposure is
     * reported right after show.
     */
    fun showGuideDialog() {
        val dialog = FansDialog.Builder(GalleryOrnamentGuideDialog::class.java, this.context)
            .setTag("showGalleryGuideDialog")
            .setName("showGalleryGuideDialog")
            .build() as GalleryOrnamentGuideDialog
        dialog.setCloseListener { v: View? ->
            dialog.dismiss()
        }
        dialog.setConfirmListener { v: View? ->
            dialog.dismiss()
            SpmTracker.trackClick(this, "a2811.b52311.c344923.d402501")
        }
        dialog.show()
        SpmTracker.trackExposure(this, "a2811.b52311.c344923.d402501")
    }

    @SuppressLint("NotifyDataSetChanged")
    fun changeChildView(position: Int) {
        val adapter = recyclerView?.adapter as? ChildViewAdapter
        adapter?.updateSelectedIndex(position)
        adapter?.notifyDataSetChanged()
    }

    /**
     * Reports both an exposure and a click for each of the three known type strings; any other
     * type reports nothing.
     */
    fun trackOrnamentExposure(type: String) {
        when (type) {
            "FLOOR_ORNAMENT" -> {
                SpmTracker.trackExposure(this, "a2811.b52311.c344923.d402325")
                SpmTracker.trackClick(this, "a2811.b52311.c344923.d402325")
            }
            "WALL_ORNAMENT" -> {
                SpmTracker.trackExposure(this, "a2811.b52311.c344923.d402326")
                SpmTracker.trackClick(this, "a2811.b52311.c344923.d402326")
            }
            "CEILING_ORNAMENT" -> {
                SpmTracker.trackExposure(this, "a2811.b52311.c344923.d402327")
                SpmTracker.trackClick(this, "a2811.b52311.c344923.d402327")
            }
        }
    }
}
