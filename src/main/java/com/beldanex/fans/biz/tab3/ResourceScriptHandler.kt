/*
 * Answers script invocations by method name. "Download" parses the data as JSON and finds the card
 * whose asset id equals its "id". It runs that card's asset work on the IO dispatcher inside the
 * lifecycle scope, then replies on the main thread with the same JSON plus "path" and "state".
 * "DownloadNormal" resolves its raw data through assetResolver and forwards what
 * ResourceImpl.batchFetch reports to callback. Any failure in the download coroutine reaches
 * DownloadErrorHandler, which replies to the same invocation with state 1.
 */
package com.beldanex.fans.biz.tab3

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alipay.instantrun.ChangeQuickRedirect
import com.alipay.instantrun.PatchProxy
import com.beldanex.fans.biz.argallery.ArError
import com.beldanex.fans.remas.ResourceImpl
import com.beldanex.fans.remas.listener.BatchFetchResourceCallback
import com.beldanex.fans.remas.model.FetchRequest
import com.beldanex.fans.remas.model.Resource
import com.beldanex.siref.Module
import com.beldanex.siref.ScriptInvocation
import resource.ResourceItem
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * If galleryProvider is null, no asset is found and the download fails through the error handler.
 * If assetResolver is null, the not-exist error is reported. If callback is null, results are
 * dropped.
 */
class ResourceScriptHandler(
    private val galleryProvider: DataProvider? = null,
    private val lifeCycleOwner: LifecycleOwner,
    private val assetResolver: ((postId: String?) -> ResourceItem?)? = null,
    private val callback: ((postId: String?, result: ArError?, resources: List<Resource>?) -> Unit)? = null,
) : Module {

    override fun invoke(invocation: ScriptInvocation) {
        val redirect = changeQuickRedirect
        // When a redirect is set and the proxy reports the call as supported, the body below is
        // skipped; the other methods use the same guard.
        if (redirect != null && PatchProxy.proxy(
                arrayOf<Any>(
                    invocation
                ), this, redirect, false, "4425", arrayOf<Class<*>>(
                    ScriptInvocation::class.java
                ), Void.TYPE).isSupported
        ) {
            return
        }
        // Methods other than the two below fall through without any reply.
        when (invocation.method) {
            "Download" -> {
                // The data must be a JSON object; this object is reused as the reply, so keys sent
                // by the script come back alongside the added ones.
                val map =
                    JSON.parseObject(invocation.data)
                val id = map.getString("id")
                val path = map.getString("path")
                val digest = map.getString("digest")
                val gallery =
                    galleryProvider?.getGallery()
                val cards =
                    gallery?.getItems()
                // The first matching card wins; a null id matches a card whose chain yields null,
                // and no match leaves asset null.
                val card = cards?.find { card -> card.asset?.id == id }
                val asset: AssetResource? = card?.asset?.resource
                // A missing asset throws here and is reported through the error handler
                lifeCycleOwner.lifecycleScope.launch(DownloadErrorHandler(map, invocation, id)) {
                    withContext(Dispatchers.IO) {
                        // The download runs only when the file is not there yet. If the lifecycle
                        // scope is cancelled before this finishes, no reply is sent, because
                        // cancellation never reaches the exception handler.
                        if (!asset!!.isDownloaded()) {
                            asset.download { downloadProgress ->
                                // progress updates are ignored
                            }
                        }
                    }
                    withContext(Dispatchers.Main) {
                        // This runs only after the IO block completes and replaces any path the
                        // script sent.
                        map["path"] = asset!!.getLocalPath()
                        // state 0: download finished
                        map["state"] = 0
                        invocation.sendResult(map)
                    }
                }
                return
            }

            "DownloadNormal" -> {
                // Here the data is the plain id string, not JSON.
                val id = invocation.data
                val item = assetResolver?.invoke(id)
                if (item == null) {
                    // postId is the invocation's data here, as on the success path.
                    callback?.invoke(id, ArError.TINY_ASSET_NOT_EXIST, ArrayList())
                    return
                }
                val resourceImpl = ResourceImpl()
                // The outcome goes only to callback through the companion helper; the invocation
                // itself gets no reply on this path.
                val request = FetchRequest().apply {
                    fileId = item.fileId
                    url = item.url
                    digest = item.md5
                }
                resourceImpl.batchFetch(arrayListOf(request), BatchFetchResourceCallback { l_, list ->
                    onResourcesLoaded(this@ResourceScriptHandler, invocation, l_, list)
                })
                return
            }

        }
    }

    companion object {
        /**
         * This is shared by all instances and is null unless assigned, so each method normally
         * runs its own body.
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? =
            null

        /**
         * Passes the invocation's data as postId, so the callback receives the same id that was
         * resolved.
         */
        private fun onResourcesLoaded(
            resourceScriptHandler: ResourceScriptHandler,
            scriptInvocation: ScriptInvocation,
            l_: ArError?,
            list: List<Resource>?
        ) {
            val redirect = changeQuickRedirect
            if (redirect != null && PatchProxy.proxy(
                    arrayOf<Any?>(
                        resourceScriptHandler, scriptInvocation, l_, list
                    ), null, redirect, true, "4426", arrayOf<Class<*>>(
                        ResourceScriptHandler::class.java,
                        ScriptInvocation::class.java,
                        ArError::class.java,
                        MutableList::class.java
                    ), Void.TYPE).isSupported
            ) {
                return
            }
            resourceScriptHandler.callback?.invoke(scriptInvocation.data, l_, list)
        }
    }

    /**
     * Holds the request map and invocation so that a failed download still answers the script; it
     * is installed as the coroutine's exception handler.
     */
    private class DownloadErrorHandler(
        private val map: JSONObject,
        private val invocation: ScriptInvocation,
        private val id: String?,
    ) : CoroutineExceptionHandler,
        AbstractCoroutineContextElement(CoroutineExceptionHandler) {

        companion object {
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? =
                null
        }

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            val redirect = changeQuickRedirect
            if (redirect != null && PatchProxy.proxy(
                    arrayOf(
                        context,
                        exception
                    ),
                    this,
                    redirect,
                    false,
                    "4427",
                    arrayOf<Class<*>>(
                        CoroutineContext::class.java,
                        Throwable::class.java
                    ),
                    Void.TYPE
                ).isSupported
            ) {
                return
            }
            // state 1: download failed
            map["state"] = 1
            // For example, data {"id":"x"} with no matching card throws at asset!!, and the reply
            // is {"id":"x","state":1}.
            invocation.sendResult(map)
            "download error: $id, $exception"
        }
    }
}
