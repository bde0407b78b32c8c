package com.beldanex.fans.biz.feed.video

/**
 * One loaded page of a feed: its items, whether more follow in its direction, and the index of
 * the item to show first.
 */
data class FeedPage<out T>(
    val list: List<ScrollWithPlayer<T>>,
    val hasMore: Boolean,
    val position: Int = 0
)
