/*
 * Builds a LinearLayout holding a row for tabs followed by a RecyclerView meant to fill the rest;
 * both children are created and attached while the properties initialize.
 */
package com.beldanex.kui

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView

class TabbedGridView(context: Context) : LinearLayout(context) {

    init {
        orientation = VERTICAL
    }

    /**
     * Initialized before gridView and inserted at index 0, so the tab row stays the first child.
     */
    val tabContainer: LinearLayout = createTabContainer()

    val gridView: RecyclerView = createGridView()

    private fun createTabContainer(): LinearLayout {
        return LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            orientation = HORIZONTAL
            this@TabbedGridView.addView(this, 0)
        }
    }

    private fun createGridView(): RecyclerView {
        return RecyclerView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            this@TabbedGridView.addView(this)
        }
    }
}
