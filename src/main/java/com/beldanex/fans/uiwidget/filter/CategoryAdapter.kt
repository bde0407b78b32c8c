/*
 * Fills the dropdown grid of CategoryFilter with the items of the open group. A tap reports the
 * item to the click callback and, when the group has a tracking code, a click event with the
 * item's value under the group's parameter name.
 */
package com.beldanex.fans.uiwidget.filter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.beldanex.fans.R
import com.beldanex.fans.foundation.logger.SpmTracker

internal class CategoryAdapter : RecyclerView.Adapter<CategoryViewHolder>() {
    private var group: CategoryGroup? = null
    private var itemSpm: String? = null
    private var paramName: String = ""
    private var onItemClick: ((CategoryItem?) -> Unit)? = null

    fun setOnItemClick(listener: (CategoryItem?) -> Unit) {
        onItemClick = listener
    }

    fun showGroup(group: CategoryGroup, itemSpm: String?, paramName: String) {
        this.group = group
        this.itemSpm = itemSpm
        this.paramName = paramName
    }

    override fun getItemCount(): Int = group?.items?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder =
        CategoryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_category_filter_item, parent, false))

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val item = group?.items?.getOrNull(position)
        holder.textView.text = item?.label
        holder.textView.setTextColor(ColorPalette.colors[if (item != null && item == group?.selectedItem) 1 else 0])
        holder.itemView.setOnClickListener { view ->
            itemSpm?.let { SpmTracker.click(view, it, mapOf(paramName to item?.value)) }
            onItemClick?.invoke(item)
        }
    }
}
