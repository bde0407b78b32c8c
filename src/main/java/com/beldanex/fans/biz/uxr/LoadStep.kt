/*
 * Runs the resource and detail fetches concurrently in one scope and marks the loader completed
 * only after both finish; a failure in either cancels the other and skips the completed notice.
 */
package com.beldanex.fans.biz.uxr

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

internal suspend fun UxrPackageLoader.loadStep(
    type: String,
    bizId: String,
    previewId: String,
    pid: String,
    cacheKey: String
) {
    coroutineScope {
        val fetchResourceTask = launch { fetchResourceStep(type, bizId, previewId, pid, cacheKey) }
        val fetchDetailTask = launch { fetchDetailStep(type, bizId, previewId) }
        fetchResourceTask.join()
        fetchDetailTask.join()
    }
    notifyStateChange(State.completed)
}
