/*
 * Turns an uncaught coroutine failure into a reload: the handler keeps the owner, decorator and
 * asset kind, and hands each exception back to the decorator.
 */
package com.beldanex.fans.biz.tab3

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ReloadErrorHandler(
    private val owner: LifecycleOwner,
    private val decorator: MetaGalleryDecorator,
    private val kind: GalleryAssetKind
) : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Main.immediate runs at once when already on the main thread, and lifecycleScope drops
        // the work once the owner is destroyed.
        owner.lifecycleScope.launch(Dispatchers.Main.immediate) {
            decorator.reloadAfterError(kind, exception)
        }
    }
}
