package com.beldanex.fans.biz.feed.repo

import com.beldanex.fans.util.Resource2
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeedScrollRepoTest {

    /** A feed query the gateway does not answer comes back as a failed page, and no entry is kept. */
    @Test
    fun unansweredQueryIsAFailedPage() = runBlocking {
        val repo = FeedScrollRepo(FeedScrollRemoteDataSource())
        val req = MobileVideoFeedSlideListQueryRequest().apply { direction = "INIT"; refreshReq = true }
        val page = repo.queryFeedOrderDetails(req).first { it !is Resource2.Loading }
        assertTrue(page is Resource2.Failure)
        assertTrue(repo.feedList.isEmpty())
    }
}
