/*
 * Coroutine exception handler that reports an uncaught coroutine failure back to its script
 * invocation as an error carrying the exception's string form.
 */
package com.beldanex.fans.biz.tab3

import com.beldanex.siref.ScriptInvocation
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class InvocationErrorHandler(
    private val invocation: ScriptInvocation
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        invocation.sendError(5, exception.toString())
    }
}
