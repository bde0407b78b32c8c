/*
 * Picks the next poll interval: the server's nextQueryInterval on a Success when present, else the
 * given default.
 */
package com.beldanex.fans.biz.aigc

import com.beldanex.fans.util.Resource2

// 轮训间隔选取
internal object NextIntervalSelector {
    operator fun invoke(defaultInterval: Long, response: Resource2<AIGCImageQueryResult>): Long {
        return if (response is Resource2.Success) response.data.nextQueryInterval ?: defaultInterval else defaultInterval
    }
}
