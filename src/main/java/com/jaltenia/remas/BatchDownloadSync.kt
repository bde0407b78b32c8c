/*
 * Suspending call that maps a list of download requests to their results.
 */
package com.jaltenia.remas

import com.jaltenia.remas.meta.DownloadResult
import com.jaltenia.remas.meta.Request2

internal suspend fun batchDownloadSync(requests: List<Request2>): List<DownloadResult> {
    return requests.map { ResourceManager.default.download(it) }
}
