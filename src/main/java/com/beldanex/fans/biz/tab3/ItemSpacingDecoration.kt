/*
 * Puts the same spacing on all four sides of every item, so neighbouring cells end up 4dp apart.
 */
package com.beldanex.fans.biz.tab3

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.beldanex.kui.DensityUtils

class ItemSpacingDecoration : RecyclerView.ItemDecoration() {

    private val spacing = DensityUtils.dp2px(2)
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        // This overwrites whatever the base implementation put in outRect.
        outRect.set(spacing, spacing, spacing, spacing)

    }
}
