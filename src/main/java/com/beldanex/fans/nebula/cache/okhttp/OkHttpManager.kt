/*
 * Serves WebView resource requests through one shared OkHttpClient backed by a 100 MB disk cache
 * in the app's cache directory. getWebResourceResponse makes a blocking call and gets the MIME
 * type and encoding from parseContentType. It reports image bodies above a configurable size
 * through reportLargeImage, then wraps the body stream in a WebResourceResponse. Every failure is
 * logged as an event and returned as null, so callers only ever get a response or null.
 */
package com.beldanex.fans.nebula.cache.okhttp

import android.annotation.SuppressLint
import android.webkit.WebResourceResponse
import androidx.annotation.WorkerThread
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.util.ConfigUtil
import com.beldanex.fans.util.logDebug
import com.mpaas.mas.adapter.api.MPLogger
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object OkHttpManager {
    /**
     * Built on first access, so the cache directory and client are created once and shared by
     * every caller; the cache limit is 100 * 1024 * 1024 = 104,857,600 bytes.
     */
    private val client = lazy {
        val context = AppContextHolder.getContext()
        val cacheDirectory = File( context.cacheDir, "fans_webview")
        logDebug("FansWebViewCache", "OkHttpManager.build.cacheDirectory: $cacheDirectory")
        val cache = Cache(cacheDirectory, 100L * 1024 * 1024)

        OkHttpClient.Builder().cache(cache)
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build()
    }

    fun getCachePath(): String {
        // Falls back to an empty string when any step of the chain is null.
        return client.value.cache?.directory?.absolutePath ?: ""
    }

    fun getClient(): OkHttpClient {
        return client.value
    }

    /**
     * Blocks on execute(), so it must not be called on the main thread; any Throwable, including
     * network errors, is caught and yields null.
     */
    @WorkerThread
    fun getWebResourceResponse(url: String): WebResourceResponse? {
        return try {
            val request = Request.Builder().url(url).build()

            val response: Response = getClient().newCall(request).execute()

            if (!response.isSuccessful) {
                response.close()
                return null
            }
            val responseBody = response.body ?: return null

            // The raw "content-type" header is used only when the body's media type yields
            // nothing.
            val (mimeType, encoding) = parseContentType(responseBody.contentType(), response.headers["content-type"])

            // The stream is returned unread and unclosed, so whoever consumes the
            // WebResourceResponse owns it.
            val inputStream = response.body?.byteStream()
            if (inputStream != null) {
                if (isImageType(mimeType)) {
                    // A null size falls back to 0 bytes.
                    reportLargeImage(url, response.body?.contentLength() ?: 0)
                }
                return WebResourceResponse(mimeType, encoding, inputStream)
            }
            null
        } catch (t: Throwable) {
            // The stack trace and message are sent as one event with result "-1". The writer is
            // closed only after the event is logged.
            val stringWriter = StringWriter()
            val printWriter = PrintWriter(stringWriter)
            t.printStackTrace(printWriter)
            printWriter.flush()

            val errorTrace: String =  stringWriter.toString()
            val msg: String = t.message ?: ""

            MPLogger.event("FansWebViewCache", "exception", mutableMapOf(
                "errorTrace" to errorTrace,
                "msg" to msg,
                "result" to "-1",
                "note" to "OkHttpManager.getWebResourceResponse"
            ))
            printWriter.close()

            null
        }
    }

    fun isImageType(type: String?): Boolean {
        if (type == null) {
            return false
        }

        // Case-insensitive, so "IMAGE/PNG" and "application/x-png" are both true and "text/html"
        // is false.
        return type.startsWith("image/", true) || type.equals("application/x-png", true)
    }

    /**
     * For example, "text/html; charset=UTF-8" gives ("text/html", "UTF-8"), and a missing charset
     * gives an empty encoding. When neither source has a value, the result is
     * ("application/octet-stream", "").
     */
    fun parseContentType(contentType: MediaType?, contentTypeFromHeader: String?): Pair<String, String> {
        if (contentType != null) {
            val encodingName: String = contentType.charset()?.name() ?: ""
            val contentTypePart: String? = contentType.toString().takeIf { it.isNotEmpty() }
                ?.substringBefore(";")?.trim()

            if (contentTypePart != null) {
                return contentTypePart to encodingName
            }
        }

        val finalContentTypeFromHeader: String? = contentTypeFromHeader?.takeIf { it.isNotEmpty() }

        if (finalContentTypeFromHeader != null) {
            val contentTypePart = finalContentTypeFromHeader.substringBefore(";").trim()
            // Only the charset lookup is lowercased, so "Text/HTML; Charset=UTF-8" gives
            // ("Text/HTML", "utf-8").
            val encodingName = finalContentTypeFromHeader.lowercase(Locale.ROOT)
                .substringAfter("charset=", "").trim()

            return contentTypePart to encodingName
        }
        return "application/octet-stream" to ""
    }

    @SuppressLint("DefaultLocale")
    fun reportLargeImage(cdnUrl: String?, byteSize: Long) {
        val kb:Int =  50
        // The limit is in KB, default 50, and an unparsable config value also falls back to 50.
        // For example, 61,440 bytes is 60.00 KB and is reported, while 51,200 bytes is exactly
        // 50.0 KB and is not, since the comparison is strict.
        val imageUploadLimitStr = ConfigUtil.getConfigValue("h5_image_upload_limit", "$kb")
        val imageUploadLimit = imageUploadLimitStr?.toLongOrNull() ?: kb.toLong()
        val imageSizeInKB = byteSize / 1024.0
        if (imageSizeInKB > imageUploadLimit) {
            MPLogger.event("h5_image", "fensili",
                mapOf(
                    "url" to cdnUrl,
                    "size" to String.format(Locale.US, "%.2f", imageSizeInKB)
                )
            )
        }
    }
}
