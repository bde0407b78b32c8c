/*
 * Turns paged slide-feed responses into playable cards. queryFeedOrderDetails maps each remote
 * result and updates the shared feedList: a refresh replaces the list, a BEFORE page is put at the
 * front and any other page is added at the end. Each emitted success then goes through toCardList,
 * which builds a MediaSource and a jump URL for each entry. sourceUrl must be set before
 * collection for cards to get a jumpUrl.
 */
package com.beldanex.fans.biz.feed.repo

import android.net.Uri
import android.text.TextUtils
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.biz.feed.video.FeedPage
import com.beldanex.fans.framework.NativeResult
import com.beldanex.fans.util.Resource2
import com.beldanex.fans.util.trackEventVarargs
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import media.MediaSource

class FeedScrollRepo(val remoteDataSource: FeedScrollRemoteDataSource) {

    /**
     * Running list of every loaded entry, kept across calls. Emitted pages carry only the latest
     * response's cards, not this whole list.
     */
    val feedList = arrayListOf<FeedInfo>()

    /**
     * Template link for cards. When it is null, every card's jumpUrl stays null.
     */
    var sourceUrl: String? = null

    //组装model
    private fun toCardList(list: List<FeedInfo>?): List<FeedInfoWithPlayer> {
        // Null entries and entries without a videoCard are dropped. The index is counted before
        // entries without a videoCard are removed.
        return list?.filterNotNull()?.mapIndexed { index, feedEntity ->
            val video = feedEntity.videoCard ?: return@mapIndexed null
            val info = FeedInfoWithPlayer()
            info.feedInfo = feedEntity
            // Entries in "AUDITING" status play from the direct videoUrl; all others play by
            // videoVid.
            val useOpenedVideo = "AUDITING" == feedEntity.status
            val source = if (useOpenedVideo) {
                MediaSource.fromUrl(video.videoUrl, true)
            } else {
                MediaSource.fromVid(video.videoVid, true)
            }
            info.mediaSource = source
            bindPlayerInfo(info, feedEntity)
            try {
                // Only query names already in sourceUrl are written back, so feedId and scene
                // change only if the template has them. For example, "?feedId=a&scene=x" at index
                // 1 with feedId f2 becomes "?feedId=f2&scene=VIDEO_FEED_SLIDE".
                val url = sourceUrl?.let { sourceUrl ->
                    val uri = Uri.parse(sourceUrl)
                    val queryNames = uri.queryParameterNames
                    val oldMap = queryNames.associateWith {
                        uri.getQueryParameter(it)
                    }
                    val newMap = oldMap.toMutableMap().apply {
                        put("feedId", feedEntity.feedId)
                        if(index!=0){
                            put("scene","VIDEO_FEED_SLIDE")
                        }
                    }
                    val buider = uri.buildUpon()
                    buider.clearQuery()
                    // Keeps the template's parameter order while swapping in the new values.
                    queryNames.forEach {
                        buider.appendQueryParameter(it,newMap[it])
                    }
                    buider.build().toString()
                }
                // If parsing throws, the exception is printed and the card is still returned with
                // no jumpUrl.
                info.jumpUrl = url
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            info
        }?.filterNotNull() ?: emptyList()
    }

    fun bindPlayerInfo(info: FeedInfoWithPlayer, entity: FeedInfo) {
        // Only the two AIGC subtypes set a biz type. Cover and author name are set for every card.
        val cType = if (entity.feedSubType == "AIGC_TEXT_VIDEO_FEED" ||
            entity.feedSubType == "AIGC_IMAGE_VIDEO_FEED"
        ) {
            "aigc"
        } else {
            ""
        }
        if (!TextUtils.isEmpty(cType)) {
            info.mediaSource?.setBizType(cType)
        }
        info.mediaSource?.setCoverUrl(entity.videoCard?.videoFirstFrame)
        info.mediaSource?.setAuthorName(entity.nickName)
    }

    suspend fun queryFeedOrderDetails(req: MobileVideoFeedSlideListQueryRequest):
            Flow<Resource2<FeedPage<FeedInfo>>> {
        // Only getting the Flow runs on IO. The map below runs in the collector's context.
        return withContext(Dispatchers.IO) {
            remoteDataSource.queryFeedOrderDetails(req)
        }.map {
            when (it) {
                is Resource2.Success -> {
                    // Duplicates by feedId are removed here. hasMore defaults to false and index
                    // defaults to 0.
                    val orgList = it.data.feedInfoList?.filterNotNull()?.distinctBy { it.feedId } ?: emptyList()
                    val list = orgList
                    val hasMore = it.data.hasMore ?: false
                    val index = it.data.index ?: 0
                    if (req.refreshReq == true) {
                        //刷新,重置列表并预加载首帧
                        if (list.isNotEmpty()) {
                            feedList.clear()
                            // Reloads from the raw response, skipping only nulls, so this list
                            // does not drop duplicate feedIds.
                            feedList.addAll(it.data.feedInfoList!!.filterNotNull())
                            // Blocks until Glide has loaded the first cover, so the first card's
                            // frame is ready before the page is emitted. Load failures are only
                            // printed.
                            withContext(Dispatchers.IO) {
                                val firstFrame = feedList.get(0).videoCard?.videoFirstFrame
                                val target = Glide.with(AppContextHolder.getContext())
                                    .asBitmap()
                                    .load(
                                        firstFrame
                                            ?.let {
                                                Uri.parse(it)
                                            }
                                    )
                                    .submit()
                                try {
                                    target.get()
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                } finally {
                                    Glide.with(AppContextHolder.getContext()).clear(target)
                                }
                            }
                        } else if (feedList.isEmpty()) {
                            // An empty refresh fails only when nothing is loaded yet. If entries
                            // already exist, they are kept and an empty success page is emitted.
                            trackEventVarargs(
                                "MediaList",
                                mapOf(
                                    "action" to "requestDataError",
                                    "sourceDataList" to "true"
                                )
                            )
                            return@map Resource2.Failure<FeedPage<FeedInfo>>(
                                nativeResult = NativeResult.buildUnknownErrorResult("\u53d1\u751f\u672a\u77e5\u9519\u8bef"),
                                statusCode = 3
                            )
                        }
                    } else if (req.direction == "BEFORE") {
                        // Older items go to the front of the list.
                        feedList.addAll(0, list)
                    } else {
                        feedList.addAll(list)
                    }

                    // Only this response's deduplicated entries become cards.
                    Resource2.success(FeedPage(toCardList(list), hasMore, index))
                }

                is Resource2.Failure -> Resource2.Failure<FeedPage<FeedInfo>>(it.statusCode, it.errorMessage, it.exception, it.nativeResult)

                Resource2.Loading -> Resource2.Loading
            }
        }
    }
}
