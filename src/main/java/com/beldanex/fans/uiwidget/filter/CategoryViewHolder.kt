/*
 * Holds the text view for one dropdown item in the category filter grid.
 */
package com.beldanex.fans.uiwidget.filter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.beldanex.fans.R

class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val textView: TextView = view.findViewById<TextView>(R.id.tv_filter_item)
}
