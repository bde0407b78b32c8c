/*
 * Turns an image URL into compressed bytes for sharing: a child coroutine fetches the bitmap,
 * compresses it with the configured quality and format, and resumes the suspended caller.
 */
package com.beldanex.fans.foundation.share.utils

import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun CoroutineScope.formatForWechat(
    url: String
): ByteArray? = suspendCancellableCoroutine { cont ->
    launch {
        val job = async {
            CompressCallback.fetch(url)
        }

        val bitmap: Bitmap? = job.await()
        var bytes: ByteArray? = null
        if (bitmap != null) {
            bytes = CompressCallback.toBytes(
                CompressCallback.compress(bitmap, CompressCallback.quality(), CompressCallback.quality()),
                CompressCallback.format()
            )
        }
        // If the fetch yields no bitmap, the caller is resumed with null rather than an exception.
        cont.resumeWith(Result.success(bytes))
    }
}
