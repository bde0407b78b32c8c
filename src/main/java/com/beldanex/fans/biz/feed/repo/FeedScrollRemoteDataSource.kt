/*
 * Wraps the video feed slide-list query on IMiniFeedService in a FlowRequest Flow of Resource2
 * results.
 */
package com.beldanex.fans.biz.feed.repo

import com.beldanex.fans.util.FlowRequest
import com.beldanex.fans.util.Resource2
import kotlinx.coroutines.flow.Flow

class FeedScrollRemoteDataSource {

    suspend fun queryFeedOrderDetails(request: MobileVideoFeedSlideListQueryRequest): Flow<Resource2<MobileVideoFeedSlideListQueryResult?>>? {
        return FlowRequest.request<MobileVideoFeedSlideListQueryResult?, IMiniFeedService>(IMiniFeedService::class.java) {
            // A null service makes this lambda return null instead of calling the query.
            it?.queryVideoFeedSlideList(request)
        }
    }
}
