/*
 * Declares the single remote call that fetches a video feed slide list, taking a
 * MobileVideoFeedSlideListQueryRequest and returning a MobileVideoFeedSlideListQueryResult.
 */
package com.beldanex.fans.biz.feed.repo

import com.alipay.mobile.framework.service.annotation.OperationType
import com.alipay.mobile.framework.service.annotation.SignCheck

interface IMiniFeedService {
    /**
     * The operation type string names the remote operation this method is bound to.
     */
    @OperationType(value = "com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.queryVideoFeedSlideList")
    @SignCheck
    fun queryVideoFeedSlideList(request: MobileVideoFeedSlideListQueryRequest):MobileVideoFeedSlideListQueryResult
}
