/*
 * The adapter of the H5 video feed: each page plays its entry's video and shows the entry's H5
 * page (its jumpUrl) over it in the feed item's container. The fragment forwards the page's
 * commands here: play resumes the current item, and the scroll switches let the current page's
 * view keep a gesture for itself while the pager is locked.
 */
package com.beldanex.fans.biz.feed

import android.app.Activity
import android.view.View
import androidx.lifecycle.LifecycleCoroutineScope
import com.beldanex.fans.biz.feed.repo.FeedInfo
import com.beldanex.fans.biz.feed.repo.FeedInfoWithPlayer
import com.beldanex.fans.biz.feed.video.ScrollWithPlayer
import com.beldanex.fans.biz.feed.video.VideoListAdapter
import h5.H5Manager

class VideoH5ListAdapter(
    private val activity: Activity,
    private val lifecycleScope: LifecycleCoroutineScope
) : VideoListAdapter<FeedInfo, FeedViewHolder>(activity, lifecycleScope) {

    override fun createHolder(itemView: View): FeedViewHolder = FeedViewHolder(itemView)

    override fun scope(): LifecycleCoroutineScope = lifecycleScope

    override fun getFeedId(dataList: List<ScrollWithPlayer<FeedInfo>>, i: Int): String =
        dataList.getOrNull(i)?.data()?.feedId ?: ""

    /**
     * Loads the entry's H5 page into the holder once per URL; a recycled holder drops the page of
     * its former entry first.
     */
    override fun onBindViewHolder(holder: FeedViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val url = (dataList.getOrNull(position) as? FeedInfoWithPlayer)?.jumpUrl
        val container = holder.binding2.feedH5Container
        if (container.tag == url) return
        container.removeAllViews()
        container.tag = url
        H5Manager().load(url, container, activity)
    }

    /**
     * Plays the current item again, from its source after an error, else from where it paused.
     */
    fun refreshCurrentHolder() {
        onUserResume(currentItem?.mediaSource())
    }

    fun enableScroll() {
        (currentItem?.holder() as? FeedViewHolder)?.binding2?.root?.needScroll = true
    }

    fun disableScroll() {
        (currentItem?.holder() as? FeedViewHolder)?.binding2?.root?.needScroll = false
    }
}
