/*
 * A strip of tabs above a content area. Each added Item gets a tab cell inflated from its layout
 * (a TabChild is bound to the item) and its content view, of which only the selected tab's shows.
 * Selecting a tab, by a tap or by select, tells the cells and the listener.
 */
package com.beldanex.kui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

class TabView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /** A tab cell that shows its item and follows the selection. */
    interface TabChild {
        fun bindTab(tab: Item)
        fun selected()
        fun unSelected()
    }

    interface Tab {
        val title: String?
        val view: View?
    }

    interface OnTabSelectedListener {
        fun onTabSelected(position: Int, tabItem: Tab)

        /** A tap on a tab cell, told before the tab is selected. */
        fun onTabClick(name: String, view: View)
    }

    open class Item(override val title: String?, open val icon: Drawable?, view: View?) : Tab {
        override var view: View? = view

        /** The tab's content view, for an item made without one. */
        fun setContent(content: View?) {
            view = content
        }

        var layoutResId: Int = 0
            private set
        var tabTextColor: Int = Color.WHITE
            private set

        /** The layout of the tab cell. */
        fun setLayout(layoutRes: Int) {
            layoutResId = layoutRes
        }

        fun setTextColor(color: Int) {
            tabTextColor = color
        }
    }

    val tabs = ArrayList<Item>()
    private val cells = ArrayList<View>()
    private val tabStrip = LinearLayout(context)
    private val content = FrameLayout(context)
    private var listener: OnTabSelectedListener? = null
    var selectedIndex = -1
        private set

    init {
        orientation = VERTICAL
        addView(tabStrip, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(content, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
    }

    fun setListener(listener: OnTabSelectedListener?) {
        this.listener = listener
    }

    fun addTab(item: Item) {
        val cell = if (item.layoutResId != 0) {
            LayoutInflater.from(context).inflate(item.layoutResId, tabStrip, false)
        } else {
            TextView(context)
        }
        val text: TextView? = cell.findViewById<TextView>(android.R.id.text1) ?: cell as? TextView
        text?.text = item.title
        text?.setTextColor(item.tabTextColor)
        cell.findViewById<ImageView>(android.R.id.icon)?.setImageDrawable(item.icon)
        (cell as? TabChild)?.bindTab(item)
        val index = tabs.size
        cell.setOnClickListener {
            listener?.onTabClick(item.title.orEmpty(), cell)
            select(index)
        }
        tabStrip.addView(cell, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        tabs.add(item)
        cells.add(cell)
        item.view?.let {
            DensityUtils.removeFromParent(it)
            it.visibility = View.GONE
            content.addView(it, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        }
        if (selectedIndex < 0) {
            select(0)
        } else {
            (cell as? TabChild)?.unSelected()
        }
    }

    fun select(index: Int) {
        if (index < 0 || index >= tabs.size) {
            return
        }
        selectedIndex = index
        for (i in tabs.indices) {
            tabs[i].view?.visibility = if (i == index) View.VISIBLE else View.GONE
            val cell = cells[i] as? TabChild ?: continue
            if (i == index) cell.selected() else cell.unSelected()
        }
        listener?.onTabSelected(index, tabs[index])
    }
}
