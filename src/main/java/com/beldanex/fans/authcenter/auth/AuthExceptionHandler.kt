/*
 * Handles uncaught coroutine failures for AuthorizationFragment. Every failure is reported through
 * AuthReporter. Then, if the activity is still alive, it shows an error toast and closes the
 * screen via dismissAndFinish on the main dispatcher.
 */
package com.beldanex.fans.authcenter.auth

import com.beldanex.fans.R
import com.beldanex.fans.authcenter.meta.AuthException
import com.beldanex.fans.basic.util.ActivityUtil
import com.beldanex.fans.util.ToastUtil2
import com.beldanex.fans.util.logDebug
import authresult.AuthReporter
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope

/**
 * Uses the CoroutineExceptionHandler key so an instance can be passed straight to launch as its
 * context.
 */
internal class AuthExceptionHandler(
    private val fragment: AuthorizationFragment
) : AbstractCoroutineContextElement(
    CoroutineExceptionHandler
), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, e: Throwable) {
        logDebug("AuthCenter", "error: ${e.message}")
        e.apply {
            // An AuthException keeps its own code, such as -10004 or -10009 from the fetches; any
            // other throwable is reported as -10007 with its message.
            if (e is AuthException) {
                AuthReporter.notifyFailure(fragment.authRequest?.tenantId, e.code, e.message)
            } else {
                AuthReporter.notifyFailure(
                    fragment.authRequest?.tenantId,
                    AuthException.CODE_ERROR, e.message
                )
            }
        }
        // The failure is always reported; only the UI steps are skipped once the activity is gone.
        if (!ActivityUtil.isAlive(fragment.activity)) {
            return
        }

        // Switches to Main because the toast and dismissAndFinish touch views and the activity.
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            val activity = fragment.activity
            val context = fragment.context
            ToastUtil2.showToast(
                activity,
                context?.getString(R.string.error_tips) ?: ""
            )
            fragment.dismissAndFinish()
        }
    }
}
