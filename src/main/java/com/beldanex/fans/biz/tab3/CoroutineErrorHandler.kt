/*
 * Handles uncaught coroutine failures by logging the exception, then dismissing the loading dialog
 * on the main thread and showing a toast chosen by the exception's type.
 */
package com.beldanex.fans.biz.tab3

import androidx.lifecycle.lifecycleScope
import com.beldanex.fans.foundation.exception.NetworkTrafficLimitingException
import com.beldanex.fans.foundation.exception.NetworkUnavailableException
import com.beldanex.fans.util.ToastUtil2
import com.beldanex.fans.util.logError
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Passing the CoroutineExceptionHandler key lets coroutine machinery find this element when it is
 * placed in a context.
 */
class CoroutineErrorHandler(private val fragment: FansEngineFragment) : AbstractCoroutineContextElement(
    CoroutineExceptionHandler
), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        logError( "UnityEngineTag","submit arrange error $exception ")
        // The handler can be called on any thread, so the UI work is relaunched on Main in the
        // fragment's lifecycle scope. That launch does not run once the scope is cancelled.
        fragment.lifecycleScope.launch(context = Dispatchers.Main) {
            fragment.dismissDialog()
            // Network-unavailable and traffic-limiting errors show their own message, and every
            // other exception gets a generic failure toast.
            when (exception) {
                is NetworkUnavailableException -> {
                    ToastUtil2.showNetworkErrorToast(exception.message)
                }
                is NetworkTrafficLimitingException -> {
                    ToastUtil2.showToast(exception.message)
                }
                else -> {
                    ToastUtil2.showToast("保存失败，请重新尝试")
                }
            }
        }
    }
}
