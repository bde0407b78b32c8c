package com.beldanex.fans.uiwidget.filter

import android.text.TextUtils
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.MainThread
import com.beldanex.fans.R
import com.beldanex.fans.uiwidget.KeyWordSearchView
import com.beldanex.fans.util.FocusHelper
import com.beldanex.fans.foundation.logger.SpmTracker

/**
 * Joins a category filter and a keyword search header in one layout, switching between filter mode
 * and search mode, and reports selections, queries and mode changes through listeners set by the
 * bind methods.
 */
class CollectibleFilterAndSearch(view: View) {
    /**
     * Found by id and possibly null, so every use is null-guarded and the class still works with
     * only the search parts.
     */
    private val categoryFilter: CategoryFilter? = view.findViewById(R.id.category_filter)
    private val searchView: KeyWordSearchView = KeyWordSearchView(view.findViewById(R.id.view_search_header))
    private val searchButton: View? = view.findViewById(R.id.btn_search)
    /**
     * True while search mode is shown. The search button click sets it to true and the quit
     * callback sets it to false, and updateSearchMode reads it to pick which views to show.
     */
    private var searchActive: Boolean = false
    private var modeChangedListener: ((Boolean)->Unit)? = null
    private var spmDict: Map<String, String> = mapOf()

    /**
     * Maps each category key to its selected value, or null when nothing is selected. The same
     * mutable map is passed to the listener on every change.
     */
    private val categoryValues: HashMap<String, String?> = HashMap(8)

    init {
        val searchButton = this.searchButton
        searchButton?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // Disabled at once and re-enabled 1000 ms later by the postDelayed call below.
                searchButton.setClickable(false)
                if (categoryFilter != null) {
                    categoryFilter.setVisibility(View.GONE)
                    categoryFilter.clearAllSelect()
                }
                searchButton?.setVisibility(View.GONE)
                // The flag must be set before updateSearchMode so that the method shows the search
                // view. The mode listener is told only after that.
                searchActive = true
                updateSearchMode()
                modeChangedListener?.invoke(true)
                FocusHelper.requestFocus(searchView.searchEditText)
                SpmTracker.trackClick(v, spmDict.get("btn_search") ?: "")
                // Guard against repeated taps: re-enable the button after one second
                searchButton.postDelayed({
                    searchButton.setClickable(true)
                }, 1000)
            }
        })
    }

    fun getSpmDict(): Map<String, String> = spmDict

    /**
     * Missing keys become null track tags on the search view. Missing keys in the tracking calls
     * fall back to an empty string.
     */
    fun setSpmDict(value: Map<String, String>) {
        this.spmDict = value
        this.categoryFilter?.spmDict = value
        this.searchView.searchTrackTag = value.get("search_edit")
        this.searchView.clearTrackTag = value.get("search_clear_input")
    }

    /**
     * The listener gets the whole map, not just the change. If category "a" changes to "x", the
     * map it receives holds "a" to "x" plus every other category's current value.
     */
    fun bindFilterEvent(categoryChangedListener: ((Map<String, String?>)->Unit)?) {
        this.categoryFilter?.categorySelected = (object : Function2<String, String?, Unit> {
            override fun invoke(category: String, value: String?) {
                categoryValues[category] = value
                categoryChangedListener?.invoke(categoryValues)
            }

        })
    }

    fun bindSearchView(listener: ((String)->Unit)?, modeChanged: (Boolean)->Unit) {
        this.modeChangedListener = modeChanged;
        // The second callback runs when search is quit. It leaves search mode, notifies false and
        // tracks "search_quit".
        searchView.setCallbacks(listener, object : Function0<Unit> {
            override fun invoke(): Unit {
                searchActive = false
                updateSearchMode()
                modeChangedListener?.invoke(false)
                SpmTracker.trackClick(searchView, spmDict.get("search_quit") ?: "")
            }
        })
    }

    fun getFilterResult(category: String): String? = this.categoryFilter?.getFilterResult(category)

    fun getSearchText(): String = this.searchView.getQuery()

    /**
     * False when the filter is absent, its groups are null, or the groups are empty.
     */
    fun hasGroups(): Boolean = (this.categoryFilter?.groups?.isEmpty() == false)

    /**
     * Leaves searchActive unchanged, so a later updateSearchMode call shows the views again.
     */
    fun hide() {
        categoryFilter?.visibility = View.GONE
        searchButton?.visibility = View.GONE
        searchView.hide()
    }

    fun isSearchActive(): Boolean = searchActive

    fun isAnyVisible(): Boolean = categoryFilter?.visibility == View.VISIBLE || searchView.rootView.visibility == View.VISIBLE

    @MainThread
    fun setCategoryData(data: List<CategoryGroup>) {
        categoryFilter?.setData(data)
        for (category in data) {
            // Seeds each group's preselected value, or null. Keys that are absent from new data
            // keep their old values.
            categoryValues.put(category.key, category.selectedItem?.value)
        }
    }

    fun setSearchHint(name: String?) {
        searchView.searchEditText?.let {
            // A null or empty name clears the hint to an empty string.
            if(TextUtils.isEmpty(name)) {
                it.hint = "";
            }else {
                it.hint = name;
            }
        }
    }

    fun setDropBackgroundColor(@ColorInt color: Int) {
        categoryFilter?.dropRecyclerView?.setBackgroundColor(color)
    }

    /**
     * This method only makes views visible and never hides any. Hiding the filter and button
     * happens in the click handler before it is called.
     */
    fun updateSearchMode() {
        if (searchActive) {
            searchView.show()
            SpmTracker.trackExposure(searchView, spmDict.get("search_layout") ?: "")
            SpmTracker.trackExposure(searchView, spmDict.get("search_edit") ?: "")
            SpmTracker.trackExposure(searchView, spmDict.get("search_quit") ?: "")
        } else {
            categoryFilter?.visibility = View.VISIBLE
            searchButton?.visibility = View.VISIBLE
            SpmTracker.trackExposure(searchButton, spmDict.get("btn_search") ?: "")
        }
    }

    companion object
}
