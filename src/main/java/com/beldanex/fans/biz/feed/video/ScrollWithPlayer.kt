/*
 * One page of a paged video feed: its data, the media it plays, and the holder it is bound to
 * while its page is on screen.
 */
package com.beldanex.fans.biz.feed.video

import media.MediaSource

interface ScrollWithPlayer<out T> {
    fun data(): T?

    fun mediaSource(): MediaSource?

    fun holder(): VideoViewHolder?

    fun bind(holder: VideoViewHolder)
}
