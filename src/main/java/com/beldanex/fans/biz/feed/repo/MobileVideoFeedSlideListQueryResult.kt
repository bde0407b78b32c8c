/*
 * Carries one page of the slide list result, with the feed entries, an index and a flag for
 * whether more pages exist.
 */
package com.beldanex.fans.biz.feed.repo

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult

class MobileVideoFeedSlideListQueryResult : MobileBaseResult() {
    /**
     * Kept nullable, so an absent key stays null rather than zero.
     */
    var index:Int? = null
    var hasMore:Boolean? = null
    var feedInfoList:List<FeedInfo>? = null
}
