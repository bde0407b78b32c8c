/*
 * Runs a Kotlin JS API handler's work so that nothing it throws escapes into the H5 container: an
 * exception is answered to the page as JsapiPlugin.handleException answers it, and the event
 * counts as handled. The handlers name the same gate in several ways (their labels need the
 * names), hence the aliases.
 */
package com.beldanex.fans.nebula.jsapi

import com.alipay.mobile.h5container.api.H5BridgeContext
import com.alipay.mobile.h5container.api.H5Event
import com.beldanex.fans.nebula.JsapiPlugin
import com.beldanex.fans.remas.util.ThreadUtils

object EventGate {

    /** [onError] hears the exception before the page is answered. */
    fun runGuarded(
        event: H5Event?,
        context: H5BridgeContext?,
        onError: (Exception) -> Unit,
        block: () -> Boolean
    ): Boolean {
        return try {
            block()
        } catch (e: Exception) {
            onError(e)
            context?.let { JsapiPlugin.handleException(e, it) }
            true
        }
    }

    fun guard(event: H5Event?, context: H5BridgeContext?, block: () -> Boolean): Boolean =
        runGuarded(event, context, {}, block)

    fun handle(event: H5Event?, context: H5BridgeContext?, block: () -> Boolean): Boolean =
        runGuarded(event, context, {}, block)

    fun safeHandle(event: H5Event?, context: H5BridgeContext?, block: () -> Boolean): Boolean =
        runGuarded(event, context, {}, block)

    fun runSafely(event: H5Event?, context: H5BridgeContext?, block: () -> Boolean): Boolean =
        runGuarded(event, context, {}, block)
}

// The same gate as plain functions, as some handlers call it.
fun safeHandleEvent(event: H5Event?, context: H5BridgeContext?, block: () -> Boolean): Boolean =
    EventGate.runGuarded(event, context, {}, block)

// The worker may block (its downloads post to the main thread), so it runs on the shared IO pool,
// off the calling (main) thread; the event counts as handled at once.
fun H5Event?.runJsApi(context: H5BridgeContext?, worker: () -> Boolean): Boolean {
    ThreadUtils.ioExecutor().execute { EventGate.runGuarded(this, context, {}, worker) }
    return true
}
