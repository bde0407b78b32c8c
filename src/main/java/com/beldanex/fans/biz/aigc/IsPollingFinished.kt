/*
 * Returns true only for a Success whose status is READY or FAILED; any non-success result returns
 * false.
 */
package com.beldanex.fans.biz.aigc

import com.beldanex.fans.util.Resource2

internal object IsPollingFinished {
    operator fun invoke(resource: Resource2<AIGCImageQueryResult>): Boolean =
        resource is Resource2.Success && ((resource.data.status == "READY") || (resource.data.status == "FAILED"))
}
