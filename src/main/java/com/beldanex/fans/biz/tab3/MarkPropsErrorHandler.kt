/*
 * Coroutine exception handler whose handleException receives any uncaught failure, builds a string
 * from it and returns without rethrowing or passing it on.
 */
package com.beldanex.fans.biz.tab3

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement

class MarkPropsErrorHandler : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The message is built but not logged anywhere.
        "markPropsAsRead error:$exception"
    }
}
