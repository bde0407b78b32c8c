/*
 * Handles failures in coroutines that load more gallery content. When a coroutine carrying this
 * handler fails, it launches on the main dispatcher in the owner's lifecycle scope and puts the
 * listener's grid footer back to NORMAL, so scrolling can load again. The key passed in becomes
 * this context element's key.
 */
package com.beldanex.fans.biz.tab3

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.alipay.instantrun.ChangeQuickRedirect
import com.alipay.instantrun.PatchProxy
import com.beldanex.kui.BaseRecyclerView
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoadMoreErrorHandler(
    key:CoroutineExceptionHandler.Key,
    private val owner:LifecycleOwner,
    private val decorator: MetaGalleryDecorator,
    private val listener:MetaGalleryDecorator.RecyclerViewListener
): AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The body runs when no redirect is set, or when PatchProxy reports that the call is not
        // supported; otherwise the redirect handles the call.
        if(patchRedirect == null || !PatchProxy.proxy(arrayOf(context, exception), this, patchRedirect, false, "4346", arrayOf(CoroutineContext::class.java, Throwable::class.java), Void.TYPE).isSupported) {
            StringBuilder().append("onLoadMore error:").append(exception)
            // The footer is updated on the main thread. Tying the launch to the owner's lifecycle
            // scope cancels it if the owner is destroyed.
            owner.lifecycleScope.launch(Dispatchers.Main) {
                decorator.gridsByKind[listener.kind]?.footerLoadingView
                    ?.changeLoadingStatus(BaseRecyclerView.DragLoadingState.NORMAL, "")
            }
        }
    }

    companion object {
        /**
         * Shared by all instances and null until something assigns it.
         */
        var patchRedirect: ChangeQuickRedirect? = null
    }
}
