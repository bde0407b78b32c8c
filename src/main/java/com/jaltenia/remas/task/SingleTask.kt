/*
 * One download: fetches the request's URL into a stream file in the cache directory, then stores
 * it through writeCache (digest check, verify, cache write).
 */
package com.jaltenia.remas.task

import com.jaltenia.remas.ResourceManager
import com.jaltenia.remas.meta.DownloadResult
import com.jaltenia.remas.meta.Request2
import com.jaltenia.remas.task.downloader.DownloadRequest
import com.jaltenia.remas.task.downloader.Downloader
import com.jaltenia.remas.task.file.Directory
import com.jaltenia.remas.task.file.FileStream

internal class SingleTask(request: Request2, listener: ResourceManager) : AbstractSingleTask() {
    init {
        this.request = request
        this.listener = listener
    }

    suspend fun execute(): DownloadResult {
        val stream = FileStream(request, Directory(listener.options.cacheDir))
        Downloader.download(DownloadRequest(request, stream), keepETag = !isETagDowngrade)
        return writeCache(stream)
    }
}
