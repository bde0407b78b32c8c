/*
 * Suspending single download that first sets the caller's request to skip the local cache.
 */
package com.jaltenia.remas

import com.jaltenia.remas.meta.CachePolicy
import com.jaltenia.remas.meta.DownloadResult
import com.jaltenia.remas.meta.Request2

internal suspend fun downloadSync(request: Request2): DownloadResult {
    request.cachePolicy = CachePolicy.IgnoreLocalCache
    return ResourceManager.default.download(request)
}
