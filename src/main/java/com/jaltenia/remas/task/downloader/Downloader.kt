/*
 * Fetches a request's URL with OkHttp into its file stream; the requests in flight are kept by key
 * until their job completes (RequestCleaner), so one key is never fetched twice at once.
 */
package com.jaltenia.remas.task.downloader

import com.jaltenia.remas.meta.Request2
import com.jaltenia.remas.meta.ResourceException
import com.jaltenia.remas.task.file.FileStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import java.util.concurrent.ConcurrentHashMap

internal class DownloadRequest(val request: Request2, val stream: FileStream)

internal object RequestCleaner {
    val running = ConcurrentHashMap<String, DownloadRequest>()

    fun clean(request: DownloadRequest) {
        running.remove(request.request.key, request)
    }
}

internal object Downloader {
    private val client by lazy { OkHttpClient() }

    suspend fun download(request: DownloadRequest, keepETag: Boolean) = withContext(Dispatchers.IO) {
        if (RequestCleaner.running.putIfAbsent(request.request.key, request) != null) {
            throw ResourceException(-12, "download already running")
        }
        coroutineContext[Job]?.invokeOnCompletion(DownloaderExecuteLambda(request))
        val call = client.newCall(okhttp3.Request.Builder().url(request.request.url).build())
        call.execute().use { response ->
            val body = response.body
            if (!response.isSuccessful || body == null) {
                throw ResourceException(response.code, "download failed: http ${response.code}")
            }
            if (keepETag) request.stream.eTag = response.header("ETag")
            request.stream.write(body.byteStream())
        }
    }
}
