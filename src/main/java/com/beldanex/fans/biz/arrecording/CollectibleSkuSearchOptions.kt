/*
 * Loads collectible search filter options from the network service and turns them into category
 * groups for a filter widget, along with flags saying whether search is closed. querySearchOptions
 * makes the call and maps the response. requestSearchOptions runs it on the IO dispatcher and
 * hands the result to a callback on the main thread. RequestErrorHandler sends any failure through
 * ErrorConverter to an optional error callback, also on the main thread. Each method first checks
 * a static ChangeQuickRedirect and returns early when PatchProxy reports the call supported.
 */
package com.beldanex.fans.biz.arrecording

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.alipay.instantrun.ChangeQuickRedirect
import com.alipay.instantrun.PatchProxy
import com.beldanex.fans.foundation.exception.BusinessLogicException
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.NftAssetService
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.model.SkuOption
import com.beldanex.fans.framework.service.network.facade.scope.nftasset.request.SkuSearchOptionsRequest
import com.beldanex.fans.uiwidget.filter.CategoryGroup
import com.beldanex.fans.uiwidget.filter.CategoryItem
import errorhandling.ErrorConverter
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.beldanex.fans.util.ServiceLocator

/**
 * The context is used only to pick the coroutine scope in requestSearchOptions.
 */
class CollectibleSkuSearchOptions(val context: Context) {

    /**
     * 从网络加载搜索选项
     */
    fun querySearchOptions(searchSource: String): CollectibleSkuResult {
        // When a redirect is installed and PatchProxy supports this call, its result is returned
        // and no network request is made.
        val redirect = changeQuickRedirect
        if (redirect != null) {
            val patchRedirect = PatchProxy.proxy(
                arrayOf<Any?>(searchSource),
                this,
                redirect,
                false,
                "1972",
                arrayOf<Class<*>>(String::class.java),
                CollectibleSkuResult::class.java
            )
            if (patchRedirect.isSupported) {
                return patchRedirect.result as CollectibleSkuResult
            }
        }
        val nftService =
            ServiceLocator.getInstance().getService(NftAssetService::class.java)
        val nftRequest = SkuSearchOptionsRequest()
        nftRequest.searchSource = searchSource
        // The service returns its result directly, so callers are expected to run this method off
        // the main thread, as requestSearchOptions does.
        val nftResult = nftService.querySkuSearchOptions(nftRequest)
        // A missing status code, or any value other than 10000, throws BusinessLogicException with
        // the status code and message, so no partial result is ever built.
        if (nftResult.bizStatusCode == null || nftResult.bizStatusCode.toInt() != 10000) {
            throw BusinessLogicException(nftResult.bizStatusCode, nftResult.bizStatusMessage)
        }

        val groups = ArrayList<CategoryGroup>()

        // Adds a group only for a non-empty list, and the first option becomes the group's default
        // item; for example, options [A, B, C] give items A, B and C with A as the default.
        fun setUpItem(
            groupName: String,
            category: String,
            optionList: List<SkuOption>?
        ) {
            if (optionList.isNullOrEmpty()) {
                return
            }
            val group = CategoryGroup()
            group.setGroupName(groupName)
            group.setCategory(category)
            for ((index, data) in optionList.withIndex()) {
                val item = CategoryItem()
                item.setName(data.optionName)
                item.setCode(data.optionCode)
                if (index == 0) {
                    group.setDefaultItem(item)
                }
                group.getItems()
                    .add(item)
            }
            groups.add(group)
        }

        // Groups are appended in this fixed order and empty lists are skipped, so an empty year
        // list leaves only the sku and from groups.
        setUpItem("类型", "sku", nftResult.skuTypeList)
        setUpItem("时间", "time", nftResult.receiveYearList)
        setUpItem("来源", "from", nftResult.skuPartnerList)
        // Either flag closes search, but a reason is passed only when searchClosed is set;
        // featureClosed alone gives closed true with a null reason.
        val closed = nftResult.featureClosed || nftResult.searchClosed
        val closedReason = if (nftResult.searchClosed) {
            nftResult.searchClosedPrompt
        } else {
            null
        }
        val searchPrompt = nftResult.searchPrompt
        return CollectibleSkuResult(closed, closedReason, groups, searchPrompt)
    }

    /**
     * 从网络加载搜索选项
     */
    @OptIn(DelicateCoroutinesApi::class)
    fun requestSearchOptions(
        searchSource: String,
        callback: (CollectibleSkuResult) -> Unit,
        onError: ((Throwable) -> Unit)?
    ) {
        val redirect = changeQuickRedirect
        if (redirect != null) {
            val patchRedirect = PatchProxy.proxy(
                arrayOf<Any?>(
                    searchSource,
                    callback,
                    onError
                ),
                this,
                redirect,
                false,
                "1971",
                arrayOf<Class<*>>(
                    String::class.java,
                    Function1::class.java,
                    Function1::class.java
                ),
                Void.TYPE
            )
            if (patchRedirect.isSupported) {
                return
            }
        }
        // Uses the lifecycle scope when the context is a LifecycleOwner, so the request is
        // cancelled with that lifecycle; any other context falls back to GlobalScope.
        val scope: CoroutineScope = (context as? LifecycleOwner)?.lifecycleScope
            ?: GlobalScope
        val exceptionHandler = RequestErrorHandler(scope, onError)
        // querySearchOptions runs on IO and the callback runs on Main. An exception thrown along
        // the way goes to the handler, and callback is then never invoked.
        scope.launch(Dispatchers.IO + exceptionHandler) {
            val result = querySearchOptions(searchSource)
            withContext(Dispatchers.Main) {
                callback.invoke(result)
            }
        }
    }

    /**
     * 异常处理
     */
    private class RequestErrorHandler(
        private val scope: CoroutineScope,
        private val errorCallback: ((Throwable) -> Unit)?
    ) :
        AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

        companion object {
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            val redirect = changeQuickRedirect
            if (redirect != null) {
                val patchRedirect = PatchProxy.proxy(
                    arrayOf<Any?>(context, exception),
                    this,
                    redirect,
                    false,
                    "1974",
                    arrayOf<Class<*>>(
                        CoroutineContext::class.java,
                        Throwable::class.java
                    ),
                    Void.TYPE
                )
                if (patchRedirect.isSupported) {
                    return
                }
            }
            scope.launch(Dispatchers.Main) {
                val e: Throwable = ErrorConverter.Companion
                    .convert("CollectibleSkuSearchOptions", "querySkuSearchOptions", exception)
                errorCallback?.invoke(e)
            }
        }
    }

    companion object {

        /**
         * Shared by both public methods; while it is null, every method runs its own body.
         */
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

}
