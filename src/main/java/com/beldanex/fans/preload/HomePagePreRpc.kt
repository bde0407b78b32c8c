/*
 * Prefetches the first page of feeds at startup and keeps it in NativeStore. prefetchFeeds
 * launches a coroutine on the default dispatcher and calls the queryFeeds operation through
 * SimpleRpcService with one parameter object. It then stores the parsed response and a millisecond
 * timestamp under the "store" namespace. Errors in the store step are logged there. Anything
 * thrown before that, including by executeRPC, reaches LaunchExceptionHandler, which only logs it.
 */
package com.beldanex.fans.preload

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.alipay.instantrun.ChangeQuickRedirect
import com.alipay.instantrun.PatchProxy
import com.alipay.mobile.framework.service.ext.SimpleRpcService
import com.beldanex.fans.nebula.NativeStore
import com.beldanex.fans.util.logError
import com.mpaas.mgs.adapter.api.MPRpc
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class HomePagePreRpc {

    fun prefetchFeeds() {
        // When 支Asm is set and PatchProxy reports the call as supported, the whole body is
        // skipped.
        if (支Asm != null && PatchProxy.proxy(
                emptyArray<Any>(),
                this,
                支Asm,
                false,
                "8765",
                emptyArray<Class<*>>(),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // The handler is registered under CoroutineExceptionHandler.Key, so the context treats it
        // as this coroutine's exception handler. A failing RPC call outside the try below is
        // therefore logged rather than left unhandled.
        MainScope().launch(Dispatchers.Default + LaunchExceptionHandler(CoroutineExceptionHandler.Key)) {
            val simpleRpcService = MPRpc.getRpcProxy(SimpleRpcService::class.java)
            val datArray = JSONArray()
            val rpcParam = JSONObject().also {
                it["pageSize"] = 10
                it["offset"] = 0
            }
            // The RPC body is a JSON array of positional arguments: here a single object asking
            // for 10 items from offset 0.
            datArray.add(rpcParam)
            val rs = simpleRpcService.executeRPC("com.pelrilia.antchain.mynftprod.service.item.card.queryFeeds", datArray.toString(), null)
            try {
                // The timestamp is written only after the response has parsed and been stored
                // without an exception.
                NativeStore.put2("store", "StartupQueryFeedsData", JSON.parseObject(rs))
                NativeStore.put2("store", "StartupQueryFeedsTimestamp", System.currentTimeMillis().toString())
            } catch (t: Exception) {
                logError("launch_optimize", t.toString())
            }
        }
    }

    /**
     * Handles uncaught coroutine exceptions by logging them under launch_optimize instead of
     * rethrowing.
     */
    class LaunchExceptionHandler(key: CoroutineExceptionHandler.Key) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            if (支Asm != null && PatchProxy.proxy(
                    arrayOf(context, exception),
                    this,
                    支Asm,
                    false,
                    "8766",
                    arrayOf(
                        CoroutineContext::class.java, Throwable::class.java
                    ),
                    Void.TYPE
                ).isSupported
            ) {
                return
            }
            logError("launch_optimize", exception.toString())
        }

        companion object {
            @JvmField
            var 支Asm: ChangeQuickRedirect? = null
        }
    }

    companion object {
        @JvmField
        var 支Asm: ChangeQuickRedirect? = null
    }
}
