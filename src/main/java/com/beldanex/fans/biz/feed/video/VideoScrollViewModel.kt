/*
 * Throttles fast paging through a video feed: each newly seen page id is stamped with its
 * first-view time, and if more than 49 stamps under a minute old remain, scrolling is disabled for
 * thirty minutes and the start time is saved in KvStore. On construction, init reads that saved
 * time and keeps scrolling off for whatever part of the thirty minutes is left. Both timers
 * publish through scrollEnabled and clear the saved key and the stamps when they end.
 */
package com.beldanex.fans.biz.feed.video

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.beldanex.fans.util.KvStore
import com.beldanex.fans.util.Resource2
import com.beldanex.fans.util.trackEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

open class VideoScrollViewModel<T> : ViewModel() {
    companion object {
    }

    val detailResult = MutableLiveData<Resource2<FeedPage<T>>>()
    val feedItems = MutableLiveData<List<ScrollWithPlayer<T>>>()
    val firstPage = MutableLiveData<FeedPage<T>>()
    val lastPage = MutableLiveData<FeedPage<T>>()
    val scrollEnabled = MutableLiveData<Boolean>()
    val endReached = MutableLiveData<Boolean>()
    val loadingState = MutableLiveData<LoadingState>()
    var hasMore = false
        private set
    var timerJob: Job? = null
        private set
    /**
     * Page id to first-view time in milliseconds, in insertion order; a repeat view keeps its
     * original stamp.
     */
    private val pageTimestamps = LinkedHashMap<String, Long>()

    open fun loadMore() {
        onLoadMore(false)
    }

    open fun onDataChanged(hasMore: Boolean) {
        if (detailResult.value == Resource2.Loading) return
        // The flag follows the argument.
        this.hasMore = hasMore
    }

    open fun onPrepare() {}

    open fun onLoadingChanged(isRefresh: Boolean) {}

    open fun onRefreshStart() {}

    /**
     * A refresh is skipped once endReached is true, and a plain load is skipped while loading;
     * otherwise hasMore is overwritten and the hook runs.
     */
    fun onLoadMore(isRefresh: Boolean, hasMore: Boolean = false) {
        if (isRefresh) {
            if (endReached.value == true) return
        } else {
            if (loadingState.value == LoadingState.Loading) return
        }
        this.hasMore = hasMore
        onLoadingChanged(isRefresh)
    }

    fun recordPageView(pageId: String?) {
        if (pageId.isNullOrEmpty()) {
            return
        }

        // Only distinct pages count toward the limit.
        if (!pageTimestamps.containsKey(pageId)) {
            pageTimestamps[pageId] = System.currentTimeMillis()
            // Pruning starts at 50 entries; for example, 50 views with 10 older than 60 s leave
            // 40, so no cooldown starts.
            if (pageTimestamps.size > 49) {
                val iterator = pageTimestamps.entries.iterator()
                val entriesToRemove = ArrayList<String>()
                while (iterator.hasNext()) {
                    val entry = iterator.next()
                    val timestamp = entry.value
                    val currentTime = System.currentTimeMillis()
                    if (currentTime - timestamp > 60000) {
                        entriesToRemove.add(entry.key)
                    }
                }

                for (key in entriesToRemove) {
                    pageTimestamps.remove(key)
                }

                // Too many pages opened within a minute: disable scrolling for 30 minutes.
                if (pageTimestamps.size > 49) {
                    // Runs on Dispatchers.Default, so LiveData is updated with postValue.
                    timerJob = viewModelScope.launch(Dispatchers.Default) {
                        scrollEnabled.postValue(false)
                        startSwipeCooldown()
                        // 1800000 ms is thirty minutes, the same span init restores.
                        delay(1800000L)
                        endSwipeCooldown()
                        timerJob?.cancel()
                        scrollEnabled.postValue(true)
                    }
                }
            }
        }
    }

    init {
        val key = "swipe_too_fast"
        // A missing or non-numeric stored value yields null, and no cooldown is restored.
        val savedTimestamp =
            KvStore.getString(key = key)?.toLongOrNull()
        if (null != savedTimestamp) {
            val currentTimestamp = System.currentTimeMillis()
            val elapsedTime = currentTimestamp - savedTimestamp
            val thirtyMinutesInMs = 30 * 60 * 1000L

            if (elapsedTime < thirtyMinutesInMs) {
                timerJob = viewModelScope.launch(Dispatchers.Default) {
                    scrollEnabled.postValue(false)
                    // For example, a value saved 10 minutes ago leaves 1200000 ms of delay.
                    val remainingTime = thirtyMinutesInMs - elapsedTime
                    delay(remainingTime)
                    endSwipeCooldown()
                    timerJob?.cancel()
                    scrollEnabled.postValue(true)
                }
            }
        }
    }

    private fun startSwipeCooldown() {
        trackEvent("MediaList", mapOf("action" to "mediaListScrollDisable"))
        KvStore.putString(
            key = "swipe_too_fast",
            value = System.currentTimeMillis().toString(),
        )
    }

    private fun endSwipeCooldown() {
        KvStore.remove(key = "swipe_too_fast")
        // The map is cleared from viewModelScope's main dispatcher, not from the calling
        // background thread.
        viewModelScope.launch {
            pageTimestamps.clear()
        }
    }

    fun isTimerIdle(): Boolean {
        // True when no timer was ever started or the last one has finished.
        return timerJob?.isActive != true
    }
}
