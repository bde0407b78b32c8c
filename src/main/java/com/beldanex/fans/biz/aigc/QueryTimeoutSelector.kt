/*
 * Picks the query timeout: the server's queryTimeOut on a Success when present, else the given
 * default.
 */
package com.beldanex.fans.biz.aigc

import com.beldanex.fans.util.Resource2

internal object QueryTimeoutSelector {
    operator fun invoke(defaultTimeout: Long, response: Resource2<AIGCImageQueryResult>): Long {
        return if (response is Resource2.Success) response.data.queryTimeOut ?: defaultTimeout else defaultTimeout
    }
}
