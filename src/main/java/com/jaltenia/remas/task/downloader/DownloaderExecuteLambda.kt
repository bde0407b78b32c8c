/*
 * Completion callback that cleans up its captured download request.
 */
package com.jaltenia.remas.task.downloader

/**
 * Hands the request to the cleaner once the job completes.
 */
internal class DownloaderExecuteLambda(
    private val request: DownloadRequest
): (Throwable?) -> Unit {

    override fun invoke(cause: Throwable?) {
        // Ignores the cause, so cleanup runs whether it is null or not.
        RequestCleaner.clean(request)
    }
}
