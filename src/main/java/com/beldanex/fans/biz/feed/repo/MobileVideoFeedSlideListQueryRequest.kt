/*
 * Carries the parameters for one slide list query. The direction and feedId fields choose which
 * page is fetched relative to a known feed.
 */
package com.beldanex.fans.biz.feed.repo

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseRequest

class MobileVideoFeedSlideListQueryRequest : MobileBaseRequest() {

    /**
     * These are the values for direction. NEXT is sent as AFTER and PREV as BEFORE.
     */
    companion object {
        const val DIRECTION_INIT = "INIT"
        const val DIRECTION_NEXT = "AFTER"
        const val DIRECTION_PREV = "BEFORE"
    }

    /**
     * 模板code
     */
    var templateCode:String? = null

    /**
     * Set this from one of the companion constants.
     */
    var direction:String? = null // INIT, BEFORE, AFTER
    var feedId:String? = null
    var refreshReq:Boolean? = null
    var scene:String? = null
    var scm:String? = null // feeds 的 scm 信息
    var skuId:String? = null
    var pageNum:Int? = null
}
