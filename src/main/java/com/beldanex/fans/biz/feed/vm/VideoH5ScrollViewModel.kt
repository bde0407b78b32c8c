/*
 * Drives a vertically scrolled feed of FeedInfo items backed by an H5 page, turning bundle
 * arguments into paged feed queries through FeedScrollRepo. readArguments must run first: it fills
 * the query fields (scene, feedId, skuId, templateCode, scm), sets the repo's source URL and fires
 * the INIT load through onDataChanged. Later pulls go through onLoadingChanged, which asks for the
 * page before the first loaded item or after the last one, and onRefreshStart, which picks between
 * a plain refresh and a header load. Results land in LiveData fields inherited from
 * VideoScrollViewModel, while events carries play, pause, seek and update commands to the view.
 */
package com.beldanex.fans.biz.feed.vm

import android.os.Bundle
import androidx.lifecycle.viewModelScope
import com.beldanex.fans.biz.feed.repo.FeedInfo
import com.beldanex.fans.biz.feed.repo.FeedScrollRemoteDataSource
import com.beldanex.fans.biz.feed.repo.FeedScrollRepo
import com.beldanex.fans.biz.feed.repo.MobileVideoFeedSlideListQueryRequest
import com.beldanex.fans.biz.feed.video.LoadingState
import com.beldanex.fans.biz.feed.video.VideoScrollViewModel
import com.beldanex.fans.util.H5OnlineManager
import com.beldanex.fans.util.KvStore
import com.beldanex.fans.util.Resource2
import com.beldanex.fans.util.trackEventVarargs
import kotlinx.coroutines.launch

class VideoH5ScrollViewModel : VideoScrollViewModel<FeedInfo>() {

    /**
     * The value "VIDEO_REC" switches refresh and footer-paging behavior; it stays empty when the
     * argument is absent.
     */
    var scene : String = ""
    /**
     * Last footer page number fetched. The next AFTER request asks for page + 1, and only a
     * successful AFTER load advances it, so starting at 1, two successful footer loads request
     * pages 2 and then 3.
     */
    private var page : Int = 1
    var feedId : String = ""
    var skuId : String = ""
    var templateCode : String = ""
    var scm : String = ""

    private val feedScrollRepo =
        FeedScrollRepo(FeedScrollRemoteDataSource())

    /**
     * One-shot command channel to the view: first is the command name ("pause", "play", "seek" or
     * "update") and second is its argument or null. It is written through value, so callers must
     * be on the main thread.
     */
    val events = androidx.lifecycle.MutableLiveData<Pair<String, Any?>>()

    // whether the first loaded page reported more data
    private var hasMore2 = true

    /**
     * Set to true by startFooterLoading and startHeaderLoading; nothing in this class sets either
     * back to false.
     */
    val footerLoading = androidx.lifecycle.MutableLiveData<Boolean>()
    val headerLoading = androidx.lifecycle.MutableLiveData<Boolean>()

    fun startHeaderLoading() {
        headerLoading.value = true
    }

    fun startFooterLoading() {
        footerLoading.value = true
    }

    fun findFeedById(feedId: String?): FeedInfo? {
        // findLast returns the last match, so if the same feedId appears twice the later entry
        // wins; the result is null when nothing matches.
        return feedScrollRepo.feedList.findLast { it.feedId == feedId }
    }

    fun isVideoRec(): Boolean {
        return scene == "VIDEO_REC"
    }

    fun isFeedScrollGuideNeeded() : Boolean {
        // The guide counts as needed until the stored value is exactly "true", which
        // markFeedScrollGuideShown writes.
        return KvStore.get("video", key = "feedScroll") != "true"
    }

    fun markFeedScrollGuideShown() {
        KvStore.put("video", key = "feedScroll", value = "true")
    }


    /**
     * Absent string arguments become empty strings, except h5Path, which stays nullable so the URL
     * choice below can tell it apart.
     */
    fun readArguments(arguments: Bundle) {
        feedId = arguments.getString("feedId") ?: ""
        scene = arguments.getString("scene") ?: ""
        skuId  = arguments.getString("skuId") ?: ""
        templateCode = arguments.getString("templateCode") ?: ""
        val h5Path = arguments.getString("h5Path")
        scm = arguments.getString("scm") ?: ""
        // An empty or missing h5Path falls back to the built-in video-scroll page, rendered
        // through H5OnlineManager when that is enabled and otherwise taken from the local /www
        // path; a non-empty h5Path is used as given.
        feedScrollRepo.sourceUrl = (
            if (h5Path.isNullOrEmpty()) {
              if(H5OnlineManager.isEnabled) {
                with(H5OnlineManager) { "/feedVideoPop_videoScroll.html?feedId=&instanceId=W9RQMqrtKhp2Fa4AmF9A8".toRenderUrl() }
              } else {
                "/www/feedVideoPop_videoScroll.html?feedId=&instanceId=W9RQMqrtKhp2Fa4AmF9A8"
              }
            } else h5Path
        )
        // Starts the first load right away; for the VIDEO_REC scene the INIT request is sent as a
        // refresh.
        onDataChanged(isVideoRec())
    }

    fun pauseVideo() {
        events.value = "pause" to null
    }

    fun playVideo() {
        events.value = "play" to null
    }

    fun refresh() {
        // Reloads the top of the list for the VIDEO_REC scene with a BEFORE request for page 1
        // flagged as refresh. A successful result replaces feedItems wholesale instead of merging
        // into the loaded pages.
        this.viewModelScope.launch {
            feedScrollRepo.queryFeedOrderDetails(
                MobileVideoFeedSlideListQueryRequest().also {
                    it.direction = "BEFORE"
                    it.scene = scene
                    it.refreshReq = true
                    it.pageNum = 1
                    it.skuId = skuId
                    it.templateCode = templateCode
                    // The tracking call sits inside also, so it reports only the fields set above
                    // it; feedId is never assigned here, so currentFeedId logs the request's own
                    // value.
                    trackEventVarargs(
                        "MediaList",
                        mapOf(
                            "action" to "refreshHeaderHandler",
                            "spmInfo" to mapOf(
                                "scene" to it.scene,
                                "pageNum" to it.pageNum,
                                "currentFeedId" to it.feedId,
                                "skuId" to it.skuId,
                                "templateCode" to it.templateCode,
                                "isRefresh" to "true"
                            )
                        )
                    )
                }
            ).collect { resource ->
                when (resource) {
                    is Resource2.Failure -> {
                        // A failure leaves endReached false, Loading sets it true and Success sets
                        // it back to false, so within this flow it is true only while the request
                        // is pending.
                        endReached.value = false
                        // The server result code and message come first; otherwise the exception
                        // text is used, then errorMessage, then an empty string.
                        val resultCode =
                            resource.nativeResult?.code?.toString() ?: resource.exception.toString()
                        val resultMsg = resource.nativeResult?.message ?: resource.errorMessage ?: ""
                        ///track
                        trackEventVarargs(
                            "MediaList",
                            mapOf(
                                "action" to "requestDataError",
                                "isRefresh" to "true",
                                "resultCode" to resultCode,
                                "resultMessage" to resultMsg
                            )
                        )
                    }
                    Resource2.Loading -> {
                        endReached.value = true
                    }
                    is Resource2.Success -> {
                        // An empty page leaves the loaded list, and so its page count, as it was.
                        if (resource.data.list.isNotEmpty()) setPage(1)
                        feedItems.value = resource.data.list
                        endReached.value = false
                    }
                }
            }
        }
    }

    fun seekTo(position: Int) {
        events.value = "seek" to position
    }

    fun setPage(page : Int) {
        this.page = page;
    }
    /**
     * Replaces every item whose feedId matches, in place, then posts "update" with 0 even when
     * nothing matched.
     */
    fun updateFeed(feedId: String?, newFeed: FeedInfo) {
        var list = feedScrollRepo.feedList
        list.forEachIndexed { index, item ->
            if(item.feedId == feedId) {
                list[index] = newFeed
            }
        }
        events.value = "update" to 0
    }

    override fun onPrepare() {
        onDataChanged(isVideoRec())
    }

    /**
     * Calls the base first, logs startMediaList, then sends an INIT query anchored on the argument
     * feedId. Every emission goes to detailResult unchanged. A success also stores the reported
     * hasMore in hasMore2, which later gates header loads in onRefreshStart.
     */
    override fun onDataChanged(refresh: Boolean) {
        super.onDataChanged(refresh)
        trackEventVarargs("MediaList", mapOf("action" to "startMediaList", "feedId" to feedId))
        this.viewModelScope.launch {
            feedScrollRepo.queryFeedOrderDetails(
                MobileVideoFeedSlideListQueryRequest().also {
                    it.direction = "INIT"
                    it.scene = scene
                    it.feedId = feedId
                    it.pageNum = 1
                    it.refreshReq = refresh
                    it.skuId = skuId
                    it.templateCode = templateCode
                    it.scm = scm
                }
            ).collect {
                detailResult.value = it
                if(it is Resource2.Success) {
                    hasMore2 = it.data.hasMore
                } else if(it is Resource2.Failure) {
                    val resultCode =
                        it.nativeResult?.code?.toString() ?: it.exception.toString()
                    val resultMsg = it.nativeResult?.message ?: it.errorMessage ?: ""
                    ///track
                    trackEventVarargs(
                        "MediaList",
                        mapOf(
                            "action" to "requestDataError",
                            "isFirstLoad" to "true",
                            "resultCode" to resultCode,
                            "resultMessage" to resultMsg
                        )
                    )
                }
            }
        }
    }

    /**
     * pre true loads a page above the first item (header), false loads the next page below the
     * last item (footer); each direction reports through its own state.
     */
    override fun onLoadingChanged(pre: Boolean) {
        super.onLoadingChanged(pre)
        this.viewModelScope.launch {
            feedScrollRepo.queryFeedOrderDetails(
                MobileVideoFeedSlideListQueryRequest().also {
                    // Shared by both directions; incremental loads are never flagged as refresh.
                    it.refreshReq = false
                    it.scene = scene
                    it.skuId = skuId
                    it.templateCode = templateCode
                    if (pre) {
                        it.direction = "BEFORE"
                        // With nothing loaded yet, the argument feedId anchors the request;
                        // otherwise the first loaded item does.
                        it.feedId =
                            if (feedScrollRepo.feedList.isEmpty()) feedId
                            else feedScrollRepo.feedList.firstOrNull()?.feedId
                        it.pageNum = 1
                        trackEventVarargs(
                            "MediaList",
                            mapOf(
                                "action" to "refreshHeaderHandler",
                                "spmInfo" to mapOf(
                                    "scene" to it.scene,
                                    "pageNum" to it.pageNum,
                                    "currentFeedId" to it.feedId,
                                    "skuId" to it.skuId,
                                    "templateCode" to it.templateCode,
                                    "isLoadMore" to "true"
                                )
                            )
                        )
                    } else {
                        // For VIDEO_REC no anchor feedId is sent, so paging rests on the page
                        // number alone; other scenes also anchor on the last loaded item.
                        it.pageNum = page + 1
                        it.direction = "AFTER"
                        it.feedId = if (isVideoRec()) {
                            null
                        } else {
                            feedScrollRepo.feedList.lastOrNull()?.feedId
                        }
                        trackEventVarargs(
                            "MediaList",
                            mapOf(
                                "action" to "loadFooterHandler",
                                "preload" to hasMore.toString(),
                                "spmInfo" to mapOf(
                                    "scene" to it.scene,
                                    "pageNum" to it.pageNum,
                                    "currentFeedId" to it.feedId,
                                    "skuId" to it.skuId,
                                    "templateCode" to it.templateCode
                                )
                            )
                        )
                    }
                }
            ).collect {
                // Header outcomes only move endReached and footer outcomes only move loadingState,
                // so a header failure never shows the footer error state.
                if (it is Resource2.Failure) {
                    if (pre) {
                        endReached.value = false
                    } else {
                        loadingState.value = LoadingState.ERROR
                    }
                    val resultCode =
                        it.nativeResult?.code?.toString() ?: it.exception.toString()
                    val resultMsg = it.nativeResult?.message ?: it.errorMessage ?: ""
                    ///track
                    trackEventVarargs(
                        "MediaList",
                        mapOf(
                            "action" to "requestDataError",
                            "pre" to pre.toString(),
                            "resultCode" to resultCode,
                            "resultMessage" to resultMsg
                        )
                    )
                } else if (it == Resource2.Loading) {
                    if(pre) {
                        endReached.value = true
                    } else {
                        loadingState.value = LoadingState.Loading
                    }
                } else if (it is Resource2.Success) {
                    if (pre) {
                        // The header page goes to firstPage and the footer page to lastPage. Only
                        // a footer success advances page, so a failed footer load retries the same
                        // page number next time.
                        firstPage.value = it.data
                        endReached.value = false
                    } else {
                        setPage(page + 1)
                        lastPage.value = it.data
                        loadingState.value = LoadingState.SUCCESS
                    }
                }
            }
        }
    }

    /**
     * VIDEO_REC always runs refresh. Other scenes request a header load only if the INIT load
     * reported more (hasMore2) and either no header page has arrived yet or the last one reported
     * hasMore; in every other case endReached is set false and no request is sent.
     */
    override fun onRefreshStart() {
        if (isVideoRec()) {
            refresh()
        } else {
            if (hasMore2) {
                if (firstPage.value == null || firstPage.value?.hasMore == true) {
                    onLoadMore(
                        true
                    )
                } else {
                    endReached.value = false
                }
            } else {
                endReached.value = false
            }
        }
    }

    companion object
}
