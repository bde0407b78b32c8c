/*
 * An abstract RecyclerView adapter that runs one shared, looping video player across a paged list
 * of feed items and moves the player's view into whichever page is selected. The adapter is also
 * the player's listener: frame, progress and start callbacks clear the error flag and fade out the
 * item's cover image, while error callbacks set it. Flags for page visibility, user pause,
 * playback error and a pending play decide, in onPageResume and onUserResume, whether to restart
 * from the media source or just resume. Subclasses supply the holder, the coroutine scope and the
 * feed id used to drop duplicate items.
 */
package com.beldanex.fans.biz.feed.video

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import com.beldanex.fans.R
import com.beldanex.fans.basic.ActivityStackManager
import com.beldanex.fans.biz.mediadetail.FansPlayerManager
import com.beldanex.fans.biz.mediadetail.ui.FeedDetailActivity
import com.beldanex.fans.util.logDebug
import com.beldanex.fans.util.trackEvent
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import player.PlayerListener
import media.MediaSource

abstract class VideoListAdapter<T, ViewHolder : VideoViewHolder> constructor(activity: Activity,
                                                                             private val lifecycleScope: LifecycleCoroutineScope)
    : RecyclerView.Adapter<ViewHolder>(), PlayerListener {
    companion object {
        private const val TAG = "VideoListAdapter"
    }

    abstract fun createHolder(itemView: View): ViewHolder

    abstract fun scope(): LifecycleCoroutineScope

    /**
     * Set only by onPageSelected; onPageResume replays this item's media source when a restart is
     * needed.
     */
    var currentItem: ScrollWithPlayer<T>? = null
        private set
    private var pageResume = false
    private var needReload = false
    private var userPaused = false
    var playError = false
        private set
    /**
     * The delayed job that shows the loading indicator; it is cancelled when playback starts, on
     * error, or when another page is selected.
     */
    var pageSelectJob: Job? = null
        private set
    /**
     * Set by markPendingPlay and consumed once by the next onPageResume.
     */
    private var pendingPlay = false

    var dataList = mutableListOf<ScrollWithPlayer<T>>()
        private set

    open fun updateDataSource(data: List<ScrollWithPlayer<T>>) {
        trackEvent("MediaList", mapOf("action" to "updateDataSource"))
    }

    /**
     * Built on first access and shared by every item; each selected page gets the player's view
     * through attachView.
     */
    val playerManager: FansPlayerManager by lazy {
        val builder = FansPlayerManager.Builder()
        builder.setActivity(activity)
                .setContainer(FrameLayout(activity))
                .setLooping(true)
        builder.build()
    }

    fun pausePage() {
        pageResume = false
        playerManager.pause()
    }

    fun onUserPause() {
        userPaused = true
        playerManager.pause()
    }

    /**
     * Does nothing if the player is already playing; after an error it calls play with the given
     * source instead of resume.
     */
    fun onUserResume(mediaSource: MediaSource?) {
        userPaused = false
        if (playerManager.isPlaying()) return
        if (playError) {
            playerManager.play(mediaSource)
        } else {
            playerManager.resume()
        }
    }

    /**
     * If bindingAdapterPosition is NO_POSITION (-1), getOrNull returns null and nothing is bound.
     */
    open fun playIfAttached(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        val item = dataList.getOrNull(holder.bindingAdapterPosition)
        item?.bind(holder)
    }

    open fun onPageIndexChanged(position: Int) {
    }

    fun onItemIndexChanged(position: Int) {
        playerManager.setCurrentIndex(position)
    }

    /**
     * Replaces the list with a copy; needReload makes the next onBindViewHolder bind and select
     * the bound position.
     */
    open fun setDataSource(data: List<ScrollWithPlayer<T>>, needReload: Boolean) {
        this.dataList = data.toMutableList()
        this.needReload = needReload
        updateDataSource(data)
        notifyDataSetChanged()
    }

    /**
     * Stops the player so that the next onPageResume plays the current item from its source.
     */
    fun markPendingPlay() {
        pendingPlay = true
        playerManager.stop()
    }

    /**
     * Ignored while the page is resumed; otherwise it marks an error and stops, so the next resume
     * replays from the source.
     */
    override fun onFrameHasUpdateError() {
        if (pageResume) return
        trackEvent("MediaList", mapOf("action" to "onFrameHasUpdateError", "pageResume" to pageResume, "userPause" to userPaused))
        playError = true
        playerManager.stop()
    }

    override fun onFrameRendered() {
        playError = false
        updateUiOnPlayStart()
    }

    override fun onError(code: Int, msg: String?) {
        trackEvent("MediaList", mapOf("action" to "playError", "errCode" to code, "errMsg" to msg.toString()))
        playError = true
    }

    /**
     * The checks run in order: already playing, pending play (played once, then cleared), user
     * pause (stays paused), error (play from source), and otherwise resume.
     */
    open fun onPageResume() {
        pageResume = true
        if (playerManager.isPlaying()) return
        if (pendingPlay) {
            pendingPlay = false
            playerManager.play(currentItem?.mediaSource())
        } else {
            if (playerManager.isPlaying()) return
            if (userPaused) {
                return
            } else {
                if (playError) {
                    playerManager.play(currentItem?.mediaSource())
                } else {
                    playerManager.resume()
                }
            }
        }
    }

    override fun onProgress(progress: Long, duration: Long) {
        playError = false
    }

    override fun onComplete() {
    }

    override fun onPause() {
    }

    override fun onStart() {
        playError = false
        updateUiOnPlayStart()
    }

    /**
     * Drops each incoming item whose feed id matches any existing item and logs every match.
     * Incoming items are not compared with each other. For example, existing ids [a, b] and
     * incoming [b, c] add only c.
     */
    fun addDataSource(header: Boolean, data: List<ScrollWithPlayer<T>>) {
        val newData = mutableListOf<ScrollWithPlayer<T>>()
        data.forEachIndexed { index, item ->
            var vsRepeat = false
            for (i in dataList.indices) {
                if (getFeedId(dataList, i) == getFeedId(data, index)) {
                    trackEvent("MediaList", mapOf("action" to "parseErrorRepeatFeedId", "feedId" to getFeedId(dataList, i)))
                    vsRepeat = true
                }
            }
            if (!vsRepeat) {
                newData.add(item)
            }
        }

        trackEvent("MediaList", mapOf("action" to "addDataSource"))

        // A header batch goes in at index 0, and other batches are appended at the old size; an
        // empty batch notifies a range of zero items.
        if (header) {
            dataList.addAll(0, newData)
            notifyItemRangeInserted(0, newData.size)
        } else {
            val start = dataList.size
            dataList.addAll(newData)
            notifyItemRangeInserted(start, newData.size)
        }
    }

    abstract fun getFeedId(dataList: List<ScrollWithPlayer<T>>, i: Int): String

    /**
     * Main.immediate applies the view changes without posting when already on the main thread. The
     * container is shown and loading hidden at once; the cover fades only after a 200 ms wait.
     */
    fun updateUiOnPlayStart() {
        scope().launch(Dispatchers.Main.immediate) {
            val holder = currentItem?.holder()
            holder?.binding?.let {
                it.videoContainer.visibility = View.VISIBLE
                it.loading.visibility = View.GONE
            }
            pageSelectJob?.cancel()
            delay(200)
            // Fade out the cover once playback has started
            animators[holder] = holder?.binding?.cover?.animate()?.apply {
                alpha(0f)
                duration = 200
                setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationCancel(animation: Animator) {
                        super.onAnimationCancel(animation)
                        holder?.binding?.cover?.alpha = 1.0f
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        holder?.binding?.let {
                            it.cover.visibility = View.GONE
                            it.cover.alpha = 1.0f
                        }
                    }
                })
            }?.apply {
                start()
            }
        }
    }

    fun updateUiOnError() {
        scope().launch(Dispatchers.Main.immediate) {
            pageSelectJob?.cancel()
        }
    }

    /**
     * Keyed by holder, including a null key when currentItem has no holder.
     */
    var animators = hashMapOf<VideoViewHolder?, ViewPropertyAnimator?>()
        private set

    /**
     * Cancelling triggers onAnimationCancel in updateUiOnPlayStart, which resets the cover's
     * alpha.
     */
    fun cancelAnimator(holder: VideoViewHolder?) {
        animators[holder]?.cancel()
        animators.remove(holder)
    }

    /**
     * Returns the selected feed id, or an empty string when the position matches no item. While
     * needReload is set, it records the item and returns without touching the player.
     * onBindViewHolder clears the flag before calling this.
     */
    open fun onPageSelected(position: Int): String {
        userPaused = false
        dataList.forEachIndexed { index, item ->
            if (index == position) {
                currentItem = item
            }
        }
        if (needReload) {
            return getFeedId(dataList, position)
        }
        var feedId = ""
        dataList.forEachIndexed { i, item ->
            if (i == position) {
                logDebug(TAG, "onPageSelected position $position vid: ${item.mediaSource()?.id()}")
                feedId = getFeedId(dataList, position)
                // The listener is detached during the switch and reattached before play, so
                // callbacks from the switch are not handled here.
                playerManager.setPlayerListener(null)
                ActivityStackManager.getInstance().findActivity(FeedDetailActivity::class.java)?.stopIfCurrent(item.mediaSource()?.id())
                // Stays hidden until onStart or onFrameRendered calls updateUiOnPlayStart.
                item.holder()?.binding?.videoContainer?.visibility = View.GONE
                playerManager.attachView(item.mediaSource(), item.holder()?.binding?.videoContainer)
                playerManager.setPlayerListener(this)
                playerManager.play(item.mediaSource())
                pageSelectJob?.cancel()
                // Show the loading indicator if playback has not started within two seconds
                pageSelectJob = scope().launch(Dispatchers.Main) {
                    delay(2000L)
                    if (isActive)
                        item.holder()?.binding?.loading?.visibility = View.VISIBLE
                }
            } else {
                // For items that are not selected, stop any fade and show the cover again.
                cancelAnimator(item.holder())
                item.holder()?.binding?.cover?.visibility = View.VISIBLE
            }
        }
        return feedId
    }

    /**
     * Non-empty payloads are ignored entirely, which leaves the holder's current views unchanged.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        }
    }

    override fun getItemCount() = dataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The first bind after setDataSource with needReload binds and selects that position.
        if (needReload) {
            needReload = false
            dataList.getOrNull(position)?.bind(holder)
            trackEvent("MediaList", mapOf("action" to "reloadScrollView", "index" to position.toString()))
            onPageSelected(position)
        }
        holder.binding.root.setBackgroundColor(Color.BLACK)
        holder.binding.videoContainer.visibility = View.GONE
        // Loads the cover from the media source URL. A failed load hides the cover, and a ready
        // load cancels any running fade and shows it. Returning false lets Glide set the drawable
        // on the target.
        Glide.with(holder.binding.root.context).load(dataList[position].mediaSource()?.url()).addListener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                holder.binding.cover.visibility = View.GONE
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                cancelAnimator(holder)
                holder.binding.cover.visibility = View.VISIBLE
                return false
            }
        }).into(holder.binding.cover)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_video_card_item, parent, false)
        return createHolder(view)
    }


    open fun release() {
        playerManager.release()
    }

}
