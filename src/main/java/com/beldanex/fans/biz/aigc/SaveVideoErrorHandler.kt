/*
 * A coroutine exception handler for the video-save job. It turns any uncaught exception in that
 * coroutine into a call to the onError callback given at construction.
 */
package com.beldanex.fans.biz.aigc

import com.beldanex.fans.util.d
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class SaveVideoErrorHandler(
    key: CoroutineExceptionHandler.Key,
    private val onError: () -> Unit,
) : AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    override fun handleException(
        context: CoroutineContext,
        exception: Throwable,
    ) {
        "saveVideoToAlbum error: $exception".d()
        onError()
    }
}
