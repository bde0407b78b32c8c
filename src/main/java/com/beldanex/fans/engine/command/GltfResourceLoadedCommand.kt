/*
 * When the reported code is 0, records a cache hit for the url in the background. The caller
 * always gets an empty success at once, whatever the code. Background work runs in a scope that is
 * built on first use and uses the default dispatcher. Any exception it throws goes to the nested
 * handler, which writes the stack trace to the event log instead of letting it escape.
 */
package com.beldanex.fans.engine.command

import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.common.utils.MD5Util
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.remas.gltf.DependenceKit
import com.beldanex.siref.v3.ActionCallback
import com.beldanex.siref.v3.ActionHandler
import com.mpaas.mas.adapter.api.MPLogger
import java.io.PrintWriter
import java.io.StringWriter
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GltfResourceLoadedCommand : ActionHandler {
    /**
     * Created on the first launch and shared by every later launch from this instance.
     */
    private val workScope by lazy {
        CoroutineScope(Dispatchers.Default)
    }

    override fun handle(action: String, data: JSONObject, callback: ActionCallback) {
        val code = data.getIntValue("code")
        val url = data.getString("url")
        if (code == 0) {
            val exceptionHandler = ExceptionHandler()
            // The record is keyed by the url and its MD5 string, and the callback below does not
            // wait for it.
            workScope.launch(Dispatchers.Default + exceptionHandler) {
                DependenceKit.recordCacheHit(url, MD5Util.getMD5String(url))
            }
        }
        callback.onSuccess(JSONObject())
    }

    // Reports failures of the background work to the MPaaS event log.
    private class ExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            if (AppContextHolder.isDebug) {
                exception.printStackTrace()
            }
            val note = "gltfResourceLoaded error: $exception"
            // The full stack trace is rendered into one string so it can travel as a single event
            // field.
            val stringWriter = StringWriter()
            val printWriter = PrintWriter(stringWriter)
            exception.printStackTrace(printWriter)
            printWriter.flush()
            val errorTrace = stringWriter.toString()
            MPLogger.event(
                "gltfKit", "exception", mutableMapOf(
                    "errorTrace" to errorTrace,
                    "msg" to (exception.message ?: ""),
                    "result" to "-1",
                    "note" to note
                )
            )
            printWriter.close()
        }
    }
}
