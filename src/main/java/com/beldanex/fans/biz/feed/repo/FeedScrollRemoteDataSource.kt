/*
 * Wraps the video feed slide-list query on IMiniFeedService in a FlowRequest Flow of Resource2
 * results.
 */
package com.beldanex.fans.biz.feed.repo

import com.beldanex.fans.util.FlowRequest
import com.beldanex.fans.util.Resource2
import kotlinx.coroutines.flow.Flow

class FeedScrollRemoteDataSource {

    suspend fun queryFeedOrderDetails(request: MobileVideoFeedSlideListQueryRequest): Flow<Resource2<out MobileVideoFeedSlideListQueryResult>> {
        return FlowRequest.request(IMiniFeedService::class.java) {
            // Runs on the service; a missing service or a failed call becomes a Failure.
            queryVideoFeedSlideList(request)
        }
    }
}
