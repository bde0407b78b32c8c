/*
 * Fetches an OAuth authorization code for a tenant appId and hands it to a callback that takes an
 * error and a code, with the code left empty on every failure. getAuthCode runs the user service
 * request on a background dispatcher, inside a scope tied to the activity's lifecycle when it has
 * one. A success status returns the code on the main thread, a not-yet-authorized status passes
 * control to showOAuthDialog, and any other status becomes a server error. Exceptions from the
 * request go to AuthCodeExceptionHandler, which maps RPC codes to error kinds and calls back on
 * the main thread.
 */
package com.beldanex.fans.biz.oauth

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.alipay.mobile.common.rpc.RpcException
import com.beldanex.fans.framework.service.network.facade.scope.user.UserService
import com.beldanex.fans.framework.service.network.facade.scope.user.request.MobileAuthBaseRequest
import com.beldanex.fans.framework.service.network.facade.scope.user.result.OauthCodeResult
import com.beldanex.fans.uiwidget.dialog.FansDialog
import com.beldanex.fans.util.ToastUtil2
import com.beldanex.fans.util.ServiceLocator
import report.ArEventReporter
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext

/**
 * On success the error is null and the code is non-empty; on failure there is an error and an
 * empty string.
 */
private typealias OAuthCallback = (
    error: OAuthError?,
    authCode: String
) -> Unit

object OAuthManager {

    fun getAuthCode(activity: Activity?, appId: String, pageUrl: String?, callback: OAuthCallback) {
        // This check runs before anything is launched, so the callback fires synchronously on the
        // caller's thread.
        if (activity == null || appId.isEmpty()) {
            val error = OAuthError.UNKNOWN
            error.setErrorMessage("activity or appId is null")
            callback(error, "")
            return
        }

        // Using the CoroutineExceptionHandler companion as the key puts this element in the
        // context's exception-handler slot. An uncaught throw from the launched block, such as an
        // RpcException from tryToFetchAuthCode, then reaches handleException.
        val exceptionHandler = AuthCodeExceptionHandler(CoroutineExceptionHandler, activity, callback)
        val scope = getScope(activity)
        scope.launch(Dispatchers.Default + exceptionHandler) {
            val userService = ServiceLocator.getInstance().getService(UserService::class.java)
            val request = MobileAuthBaseRequest().apply {
                tenantId = appId
                // redirectUrl stays unset when pageUrl is null or empty.
                if (!pageUrl.isNullOrEmpty()) {
                    redirectUrl = pageUrl
                }
            }
            val result = userService.tryToFetchAuthCode(request)

            when (result.bizStatusCode) {
                10000 -> {
                    // The callback switches to Main so callers can touch UI, and the event is then
                    // sent from the background dispatcher.
                    withContext(Dispatchers.Main) {
                        callback(null, result.authCode)
                    }
                    ArEventReporter.reportEvent(
                        "oauth_query",
                        mapOf(
                            "code" to "0"
                        )
                    )
                }
                // The user has not authorized yet: ask for consent in a dialog
                11005, 11006 -> {
                    // showOAuthDialog only launches a main-thread coroutine and returns. The
                    // report below is therefore sent before the dialog shows, and the callback
                    // waits for the user's answer.
                    showOAuthDialog(activity, result, appId, pageUrl, callback)
                    ArEventReporter.reportEvent(
                        "oauth_query",
                        mapOf(
                            "code" to "${result.bizStatusCode}",
                            "message" to result.bizStatusMessage
                        )
                    )
                }
                else -> {
                    withContext(Dispatchers.Main) {
                        val error = OAuthError.SERVER
                        // The server's status code and message are copied onto the SERVER error
                        // for the caller.
                        error.setError(result.bizStatusCode)
                        error.setErrorMessage(result.bizStatusMessage)
                        callback(error, "")
                    }
                    ArEventReporter.reportEvent(
                        "oauth_query",
                        mapOf(
                            "code" to "${result.bizStatusCode}",
                            "message" to result.bizStatusMessage
                        )
                    )
                }
            } // end result.bizStatusCode
        } // end launch
    } // end getAuthCode

    /**
     * The handler keeps the activity so the error callback launches in the same scope that
     * getScope picks for the request.
     */
    private class AuthCodeExceptionHandler(
        key: CoroutineContext.Key<*>,
        private val activity: Activity,
        private val callback: OAuthCallback
    ) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // The callback is relaunched on Main because handleException can run on the failed
            // coroutine's thread. For example, an RpcException with code 1002 gives LIMITED
            // carrying 1002 and its msg, while code 2004 gives USER_CANCELED with no code or
            // message attached.
            OAuthManager.getScope(activity).launch(Dispatchers.Main) {
                if (exception is RpcException) {
                    // The limited codes are checked before the network test, and 2004 is tested
                    // only when neither of those matched.
                    if (exception.code == 1002 || exception.code == 100201) {
                        val error = OAuthError.LIMITED
                        error.setError(exception.code)
                        error.setErrorMessage(exception.msg)
                        callback(error, "")
                    } else if (exception.maybeNetworkUnavailableError()) {
                        val error = OAuthError.NETWORK
                        error.setError(exception.code)
                        error.setErrorMessage(exception.msg)
                        callback(error, "")
                    } else if (exception.code == 2004) {
                        callback(OAuthError.USER_CANCELED, "")
                    } else {
                        val error = OAuthError.UNKNOWN
                        error.setError(exception.code)
                        error.setErrorMessage(exception.msg)
                        callback(error, "")
                    }
                } else {
                    // A throwable that is not an RpcException carries only its message, with no
                    // code.
                    val error = OAuthError.UNKNOWN
                    error.setErrorMessage(exception.message)
                    callback(error, "")
                }
            } // end launch
        } // end handleException
    } // end class AuthCodeExceptionHandler

    /**
     * A LifecycleOwner gets its lifecycleScope, which is cancelled on destroy and so drops pending
     * work and callbacks. Any other context gets a new MainScope named "OAuth", which nothing here
     * cancels.
     */
    private fun getScope(context: Context): CoroutineScope {
        val activity = context as? LifecycleOwner
        if (activity != null) {
            val scope = activity.lifecycleScope
            if (scope != null) {
                return scope
            }
        }

        return MainScope() + CoroutineName("OAuth")
    }

    // --------------------------------------------------------------

    private fun showOAuthDialog(activity: Activity, oauthCodeResult: OauthCodeResult, appId: String, pageUrl: String?, callback: OAuthCallback) {
        // Exceptions while building or filling the dialog show a toast, and the OAuth
        // callback then gets an UNKNOWN error.
        val exceptionHandler = DialogExceptionHandler(CoroutineExceptionHandler)
        val scope = getScope(activity)

        scope.launch(Dispatchers.Main + exceptionHandler) {
            // If the builder returns something other than an OAuthDialog, a failure event is
            // reported and the coroutine ends without calling back.
            val dialog = FansDialog.Builder(OAuthDialog::class.java, activity)
                .setTag("OAuth")
                .setName("OAuth")
                .build() as? OAuthDialog ?: run {
                ArEventReporter.reportEvent(
                    "oauth_dialog",
                    mapOf(
                        "message" to "Failed to create oauth dialog."
                    )
                )
                return@launch
            }

            // The dialog is filled with the tenant and user details from the code query's result.
            dialog.setTenantId(appId)
            dialog.isvName = oauthCodeResult.tenantName
            dialog.content = oauthCodeResult.scopeDescriptionTitle
            dialog.avatarUrl = oauthCodeResult.avatar
            dialog.userName = oauthCodeResult.nickName
            dialog.userDesc = oauthCodeResult.scopeDescription
            dialog.setRedirectUrl(pageUrl)
            dialog.showDialog()
            // A null or empty code from the dialog is treated as the user cancelling.
            dialog.setOAuthCallback(object : OAuthDialog.OAuthCallback {
                override fun onAuthResult(authCode: String?) {
                    if (authCode.isNullOrEmpty()) {
                        callback(OAuthError.USER_CANCELED, "")
                    } else {
                        callback(null, authCode)
                    }
                }
            })
            ArEventReporter.reportExposure("oauth_dialog")
            return@launch
        }.invokeOnCompletion { cause ->
            if (cause != null && cause !is CancellationException) {
                val error = OAuthError.UNKNOWN
                error.setErrorMessage(cause.message)
                callback(error, "")
            }
        }
    }

    private class DialogExceptionHandler(
        key: CoroutineContext.Key<*>
    ) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // Shows a fixed toast, and the exception itself is not logged here.
            ToastUtil2.show("授权失败，请稍后重试")
        }
    }
}
