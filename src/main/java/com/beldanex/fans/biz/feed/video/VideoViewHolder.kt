/*
 * Binds the item view once to ItemVideoBinding, so the video item's child views are reached
 * directly.
 */
package com.beldanex.fans.biz.feed.video

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import databinding.ItemVideoBinding

open class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val binding = ItemVideoBinding.bind(itemView)
}
