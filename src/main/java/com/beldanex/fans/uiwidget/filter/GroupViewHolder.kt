/*
 * Holds one group header of CategoryFilter: its title and the arrow turned while the group's
 * dropdown is open. bind shows the group's current title, coloured by whether a value is chosen.
 */
package com.beldanex.fans.uiwidget.filter

import android.view.View
import android.widget.TextView
import com.beldanex.fans.R

internal class GroupViewHolder(view: View) {
    val title: TextView = view.findViewById(R.id.tv_group_title)
    val arrow: View = view.findViewById(R.id.iv_group_arrow)

    fun bind(group: CategoryGroup?) {
        group ?: return
        title.text = group.title
        val value = group.selectedItem?.value
        title.setTextColor(ColorPalette.colors[if (value.isNullOrEmpty()) 0 else 1])
    }
}
