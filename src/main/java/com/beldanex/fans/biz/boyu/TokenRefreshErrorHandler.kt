/*
 * Coroutine exception handler for the token refreshes launched from handleEvent. It only logs the
 * stack trace and message, with result -1 and note token_refresh_error, as a CloudGame exception
 * event through MPLogger. Unlike SdkPrepareErrorHandler it publishes nothing to the view model, so
 * observers never learn that a refresh failed.
 */
package com.beldanex.fans.biz.boyu

import com.mpaas.mas.adapter.api.MPLogger
import kotlinx.coroutines.CoroutineExceptionHandler
import java.io.PrintWriter
import java.io.StringWriter
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class TokenRefreshErrorHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, ex: Throwable) {
        if (ex != null) {
            val writer = StringWriter()
            val printWriter = PrintWriter(writer)
            ex.printStackTrace(printWriter)
            printWriter.flush()
            var stackTrace = writer.toString()
            val map = mapOf(
                "errorTrace" to stackTrace,
                "msg" to (ex.message ?: ""),
                "result" to "-1",
                "note" to "token_refresh_error"
            )
            MPLogger.event("CloudGame", "exception", map)
            printWriter.close()
        }
    }

}
