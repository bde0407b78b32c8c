/*
 * Shows a row of filter group headers that share one grid dropdown and reports the value chosen in
 * each group. setData builds one header per group. Tapping a header toggles the dropdown and
 * refills the shared CategoryAdapter with that group's items. The adapter's item-click callback
 * stores the choice on the group, fires categorySelected, restyles the open header and closes the
 * dropdown. selectedGroup and selectedHolder record which header is open and are shared by these
 * handlers. spmDict should be set before setData, because the header tracking codes are read from
 * it there.
 */
package com.beldanex.fans.uiwidget.filter

import android.content.Context
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.annotation.MainThread
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.beldanex.fans.R
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.basic.util.ScreenUtils

import kotlin.math.max

import com.beldanex.fans.foundation.logger.click
import com.beldanex.fans.foundation.logger.exposure

/**
 * All three constructors run the same setup. There is no primary constructor, so the field
 * initializers below run before each constructor body, and the assignments made in the bodies are
 * not overwritten.
 */
class CategoryFilter : FrameLayout {


    constructor(context: Context) : super(context) {
        id = R.id.category_filter
        View.inflate(context, R.layout.view_category_filter, this)
        groupContainer = findViewById(R.id.ll_groups)
        dropRecyclerView = findViewById<RecyclerView>(R.id.recyclerview)
            ?.apply {
                // One span per pixel of the usable width
                val screenWidth =
                    ScreenUtils.screenWidth(context) - (20 * AppContextHolder.instance().resources.displayMetrics.density + 0.5).toInt()

                // Four short items fill a row. For example, a 1080 px screen at density 3 loses 60
                // px, leaving 1020 spans, so each item gets 1020 / 4 - 1 = 254 spans and four
                // items use 1016.
                val itemSpanSize = screenWidth / 4 - 1
                val layoutManager = GridLayoutManager(context, screenWidth)

                // Measures labels at 14 dp, rounded to whole pixels, so the measured width can be
                // compared with span counts directly.
                val textPaint = TextPaint().apply {

                    textSize = (14 * AppContextHolder.instance().resources.displayMetrics.density + 0.5).toInt().toFloat()
                    textScaleX = 1f
                }
                // Long labels get enough spans to fit their text, at most a full row
                layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    // The label is read from selectedGroup when the grid lays out, so this only
                    // matches the adapter while both refer to the same group. A position with no
                    // item gives an empty label and the base size.
                    override fun getSpanSize(position: Int): Int {
                        val totalSpanCount = layoutManager.spanCount
                        val padding = (14 * AppContextHolder.instance().resources.displayMetrics.density + 0.5).toInt().toFloat() * 2
                        val title = selectedGroup?.items?.getOrNull(position)?.label.orEmpty()
                        val currentSpanSize = if (title.length > 4) {
                            val textWith = textPaint.measureText(title)
                            // At density 3 the padding is 2 × 42 = 84 px. A label measuring 200 px
                            // needs 200 + 84 + 1 = 285 spans, which beats the base of 254.
                            max(itemSpanSize, (textWith + padding).toInt() + 1)
                        } else {
                            itemSpanSize
                        }
                        // A label wider than the whole row is given the full row.
                        return if (currentSpanSize <= totalSpanCount) {
                            currentSpanSize
                        } else {
                            totalSpanCount
                        }
                    }
                }

                this.layoutManager = layoutManager
                // Uses the single adapter field, which showGroup refills for whichever group is
                // opened.
                this.adapter = this@CategoryFilter.adapter
            }
        // Runs when a dropdown item is tapped. The item may be null.
        adapter.setOnItemClick {
            if (selectedGroup?.selectedItem != it) {
                selectedGroup?.selectedItem = it

                // The key is empty when no group is open. Listeners are told only when the choice
                // differs from the group's stored one.
                categorySelected?.invoke(selectedGroup?.key.orEmpty(), it?.value)
                if (selectedHolder != null) {
                    var title = selectedGroup?.title
                    if (title != null && title.length > 4) {
                        // Header titles longer than four characters keep their first three
                        // characters plus an ellipsis, so "ABCDE" shows as "ABC…".
                        title = title.substring(0, 3) + "…"
                    }
                    selectedHolder!!.title.text = title
                }
            }

            // Only an item whose value is exactly the empty string gets palette color 0. A null
            // item, or any other value, gets color 1.
            if (it?.value == "") {
                selectedHolder!!.title.setTextColor(ColorPalette.colors[0])
            } else
                selectedHolder!!.title.setTextColor(ColorPalette.colors[1])

            dropRecyclerView?.visibility = View.GONE
            selectedHolder?.arrow?.rotation = 0f
            // Clearing the open group means the next header tap opens a group rather than toggling
            // one closed.
            selectedGroup = null
        }
    }

    /**
     * Same setup as the single-argument constructor.
     */
    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        id = R.id.category_filter
        View.inflate(context, R.layout.view_category_filter, this)
        groupContainer = findViewById(R.id.ll_groups)
        dropRecyclerView = findViewById<RecyclerView>(R.id.recyclerview)
            ?.apply {
                // One span per pixel of the usable width
                val screenWidth =
                    ScreenUtils.screenWidth(context) - (20 * AppContextHolder.instance().resources.displayMetrics.density + 0.5).toInt()

                val itemSpanSize = screenWidth / 4 - 1
                val layoutManager = GridLayoutManager(context, screenWidth)

                val textPaint = TextPaint().apply {

                    textSize = (14 * AppContextHolder.instance().resources.displayMetrics.density + 0.5).toInt().toFloat()
                    textScaleX = 1f
                }
                // Long labels get enough spans to fit their text, at most a full row
                layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        val totalSpanCount = layoutManager.spanCount
                        val padding = (14 * AppContextHolder.instance().resources.displayMetrics.density + 0.5).toInt().toFloat() * 2
                        val title = selectedGroup?.items?.getOrNull(position)?.label.orEmpty()
                        val currentSpanSize = if (title.length > 4) {
                            val textWith = textPaint.measureText(title)
                            max(itemSpanSize, (textWith + padding).toInt() + 1)
                        } else {
                            itemSpanSize
                        }
                        return if (currentSpanSize <= totalSpanCount) {
                            currentSpanSize
                        } else {
                            totalSpanCount
                        }
                    }
                }

                this.layoutManager = layoutManager
                this.adapter = this@CategoryFilter.adapter
            }
        adapter.setOnItemClick {
            if (selectedGroup?.selectedItem != it) {
                selectedGroup?.selectedItem = it

                categorySelected?.invoke(selectedGroup?.key.orEmpty(), it?.value)
                if (selectedHolder != null) {
                    var title = selectedGroup?.title
                    if (title != null && title.length > 4) {
                        title = title.substring(0, 3) + "…"
                    }
                    selectedHolder!!.title.text = title
                }
            }

            if (it?.value == "") {
                selectedHolder!!.title.setTextColor(ColorPalette.colors[0])
            } else
                selectedHolder!!.title.setTextColor(ColorPalette.colors[1])

            dropRecyclerView?.visibility = View.GONE
            selectedHolder?.arrow?.rotation = 0f
            selectedGroup = null
        }
    }

    /**
     * Same setup as the single-argument constructor.
     */
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int
    ) : super(context, attrs, defStyle) {
        id = R.id.category_filter
        View.inflate(context, R.layout.view_category_filter, this)
        groupContainer = findViewById(R.id.ll_groups)
        dropRecyclerView = findViewById<RecyclerView>(R.id.recyclerview)
            ?.apply {
                // One span per pixel of the usable width
                val screenWidth =
                    ScreenUtils.screenWidth(context) - (20 * AppContextHolder.instance().resources.displayMetrics.density + 0.5).toInt()

                val itemSpanSize = screenWidth / 4 - 1
                val layoutManager = GridLayoutManager(context, screenWidth)

                val textPaint = TextPaint().apply {

                    textSize = (14 * AppContextHolder.instance().resources.displayMetrics.density + 0.5).toInt().toFloat()
                    textScaleX = 1f
                }
                // Long labels get enough spans to fit their text, at most a full row
                layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        val totalSpanCount = layoutManager.spanCount
                        val padding = (14 * AppContextHolder.instance().resources.displayMetrics.density + 0.5).toInt().toFloat() * 2
                        val title = selectedGroup?.items?.getOrNull(position)?.label.orEmpty()
                        val currentSpanSize = if (title.length > 4) {
                            val textWith = textPaint.measureText(title)
                            max(itemSpanSize, (textWith + padding).toInt() + 1)
                        } else {
                            itemSpanSize
                        }
                        return if (currentSpanSize <= totalSpanCount) {
                            currentSpanSize
                        } else {
                            totalSpanCount
                        }
                    }
                }

                this.layoutManager = layoutManager
                this.adapter = this@CategoryFilter.adapter
            }
        adapter.setOnItemClick {
            if (selectedGroup?.selectedItem != it) {
                selectedGroup?.selectedItem = it

                categorySelected?.invoke(selectedGroup?.key.orEmpty(), it?.value)
                if (selectedHolder != null) {
                    var title = selectedGroup?.title
                    if (title != null && title.length > 4) {
                        title = title.substring(0, 3) + "…"
                    }
                    selectedHolder!!.title.text = title
                }
            }

            if (it?.value == "") {
                selectedHolder!!.title.setTextColor(ColorPalette.colors[0])
            } else
                selectedHolder!!.title.setTextColor(ColorPalette.colors[1])

            dropRecyclerView?.visibility = View.GONE
            selectedHolder?.arrow?.rotation = 0f
            selectedGroup = null
        }
    }

    /**
     * Stays null if the layout has no ll_groups view, and setData then does nothing.
     */
    private var groupContainer: ViewGroup? = null

    private val adapter = CategoryAdapter()
    /**
     * The group whose items the dropdown is showing. The span lookup and the item-click handler
     * both read it.
     */
    private var selectedGroup: CategoryGroup? = null

    var dropRecyclerView: RecyclerView? = null
        private set

    /**
     * Filled in the same order as groups, so an index into groups also finds that group's header.
     */
    private val viewHolders = ArrayList<GroupViewHolder>()
    private var selectedHolder: GroupViewHolder? = null

    /**
     * Gives null when no data has been set, when no group has this key, or when the group has no
     * selected item.
     */
    fun getFilterResult(category: String): String? {
        return groups?.firstOrNull { category == it.key }?.selectedItem?.value
    }

    /**
     * Resets every group's choice, default title and palette color 0, then hides the dropdown.
     * selectedGroup and selectedHolder are left unchanged.
     */
    fun clearAllSelect() {
        groups?.forEachIndexed { index, item ->

            item.selectedItem = null
            viewHolders.getOrNull(index)?.title?.text = item.defaultTitle
            viewHolders.getOrNull(index)?.title?.setTextColor(ColorPalette.colors[0])
        }

        selectedHolder?.arrow?.rotation = 0f
        dropRecyclerView?.visibility = View.GONE
    }

    var groups: List<CategoryGroup>? = null
        private set

    /**
     * Receives the group key and the chosen item's value.
     */
    internal var categorySelected: ((key: String, value: String?) -> Unit)? = null

    @MainThread
    fun setData(groups: List<CategoryGroup>) {
        // Each call replaces all headers and holders, so earlier groups and their click listeners
        // are dropped.
        groupContainer ?: return
        groupContainer!!.removeAllViews()
        viewHolders.clear()
        this.groups = groups
        groups.forEach { group ->
            val categorySpm = getCategorySpm(group)
            val categoryWordSpm = getCategoryWordSpm(group)
            val title = group.title
            val view =
                View.inflate(context, R.layout.view_category_filter_group, null)
            val viewHolder = GroupViewHolder(view)
            view.setOnClickListener {
                // Tapping the open header closes it and rebinds it to its group.
                if (selectedGroup == group) {

                    viewHolder.arrow.rotation = 0f
                    viewHolder.bind(group)
                    dropRecyclerView?.visibility = View.GONE
                    selectedGroup = null

                } else {
                    // Switching groups first resets the previous header's arrow and rebinds it,
                    // then opens this one.
                    selectedHolder?.arrow?.rotation = 0f
                    selectedHolder?.bind(selectedGroup)

                    viewHolder.arrow.rotation = 180f
                    selectedGroup = group
                    selectedHolder = viewHolder
                    viewHolder.title.setTextColor(ColorPalette.colors[1])
                    dropRecyclerView?.visibility = View.VISIBLE
                    // The item tracking code and parameter name are looked up at tap time, so they
                    // reflect the current spmDict.
                    adapter.showGroup(group, getItemSpm(group), getSpmParamName(group))
                    adapter.notifyDataSetChanged()


                    // An exposure event is reported each time this group's dropdown is opened,
                    // when a code exists.
                    categoryWordSpm?.let {
                        dropRecyclerView?.exposure(it)
                    }
                }

                // The click is reported on both opening and closing.
                categorySpm?.let { spm -> it.click(spm) }
            }
            viewHolder.title.text = title
            viewHolders.add(viewHolder)
            groupContainer!!.addView(view)
            // An exposure event is reported once per header, when it is added.
            categorySpm?.let { view.exposure(it) }
        }
    }

    /**
     * Only the keys "from", "time" and "sku" map to codes. Other keys, or entries missing from
     * spmDict, give null and skip tracking.
     */
    private fun getCategorySpm(group: CategoryGroup): String? {
        return when (group.key) {
            "from" -> {
                spmDict["category_origin"]
            }
            "time" -> {
                spmDict["category_time"]
            }
            "sku" -> {
                spmDict["category_sku"]
            }
            else -> null
        }
    }

    /**
     * Gives the exposure code for an opened dropdown, using the same key mapping.
     */
    private fun getCategoryWordSpm(group: CategoryGroup): String? {
        return when (group.key) {
            "from" -> {
                spmDict["category_origin_w"]
            }
            "time" -> {
                spmDict["category_time_w"]
            }
            "sku" -> {
                spmDict["category_sku_w"]
            }
            else -> null
        }
    }

    /**
     * Gives the code handed to the adapter for item tracking.
     */
    private fun getItemSpm(group: CategoryGroup): String? {
        return when (group.key) {
            "from" -> {
                spmDict["item_origin"]
            }
            "time" -> {
                spmDict["item_time"]
            }
            "sku" -> {
                spmDict["item_sku"]
            }
            else -> null
        }
    }


    /**
     * Empty by default, so no tracking codes are found until it is set.
     */
    var spmDict: Map<String, String> = mapOf()

    /**
     * Any group key other than the three listed yields an empty parameter name.
     */
    private fun getSpmParamName(group: CategoryGroup): String {
        return when (group.key) {
            "from" -> {
                "source_id"
            }
            "time" -> {
                "year_id"
            }
            "sku" -> {
                "nft_type"
            }
            else -> ""
        }
    }
}
