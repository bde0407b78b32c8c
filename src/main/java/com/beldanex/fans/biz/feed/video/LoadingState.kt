package com.beldanex.fans.biz.feed.video

/**
 * The state of a load at the feed's end, shown by its footer.
 */
enum class LoadingState {
    Loading,
    SUCCESS,
    ERROR,
    NO_MORE
}
