/*
 * A feed entry made playable: the entry, its media source and the H5 page that shows its details
 * over the video.
 */
package com.beldanex.fans.biz.feed.repo

import com.beldanex.fans.biz.feed.video.ScrollWithPlayer
import com.beldanex.fans.biz.feed.video.VideoViewHolder
import media.MediaSource

class FeedInfoWithPlayer : ScrollWithPlayer<FeedInfo> {
    var feedInfo: FeedInfo? = null
    var mediaSource: MediaSource? = null
    var jumpUrl: String? = null
    private var holder: VideoViewHolder? = null

    override fun data(): FeedInfo? = feedInfo

    override fun mediaSource(): MediaSource? = mediaSource

    override fun holder(): VideoViewHolder? = holder

    /**
     * Remembers the holder this entry is shown in.
     */
    override fun bind(holder: VideoViewHolder) {
        this.holder = holder
    }
}
