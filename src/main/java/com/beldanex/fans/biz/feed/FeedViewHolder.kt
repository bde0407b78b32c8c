/*
 * Stacks the feed item layout over the video holder's root view, so each feed card shows both.
 */
package com.beldanex.fans.biz.feed

import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.beldanex.fans.biz.feed.video.VideoViewHolder
import databinding.FeedItemBinding

open class FeedViewHolder(itemView: View) :
    VideoViewHolder(itemView) {

    val binding2 =
        FeedItemBinding.inflate(
            LayoutInflater.from(itemView.context),
            binding.root,
            false
        )

    /**
     * binding2 was inflated unattached, so it is added here exactly once, filling the root.
     */
    init {
        binding.root.addView(
            binding2.root,
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        )
    }
}
