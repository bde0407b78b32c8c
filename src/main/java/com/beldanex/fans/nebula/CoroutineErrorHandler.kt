/*
 * Attached to a coroutine context under the CoroutineExceptionHandler key, it receives uncaught
 * coroutine exceptions and reports only their message.
 */
package com.beldanex.fans.nebula

import com.beldanex.fans.util.trackEventVarargs
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class CoroutineErrorHandler() : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        trackEventVarargs(eventName = "FansH5LongClickPlugin", mapOf("error" to exception.message.toString()))
    }
}
