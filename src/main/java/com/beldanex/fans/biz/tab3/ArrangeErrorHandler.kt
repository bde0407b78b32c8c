/*
 * Logs failures from the arrange coroutines it is installed in and reports each one to the
 * fragment.
 */
package com.beldanex.fans.biz.tab3

import androidx.lifecycle.lifecycleScope
import com.beldanex.fans.util.logError
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class ArrangeErrorHandler(key: CoroutineExceptionHandler.Key,
                          private val fragment: FansEngineFragment
) : AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        logError("UnityEngineTag", "submit arrange error $exception ")
        // The handler may run on whichever thread failed, so the error display is relaunched on
        // the main dispatcher within the fragment's lifecycle scope.
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            fragment.showArrangeError(exception)
        }
    }
}
