/*
 * Handles exceptions thrown by the authorize coroutine: it dismisses the loading dialog and maps
 * the error to a user message. RpcException codes pick the message, and any other throwable gets
 * the generic failure toast.
 */
package com.beldanex.fans.biz.oauth

import com.alipay.mobile.common.rpc.RpcException
import com.beldanex.fans.util.ToastUtil2
import com.beldanex.kui.LoadingDialog

import kotlinx.coroutines.CoroutineExceptionHandler

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class OAuthErrorHandler(private val progressDialog: LoadingDialog?, private val dialog: OAuthDialog) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    /**
     * Network failures are checked before the codes. Code 2004 dismisses the loader silently, and
     * codes 1002/100201 prefer the server's message over a fixed fallback.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        progressDialog?.dismiss()
        if (exception is RpcException) {
            when {
                exception.maybeNetworkUnavailableError() -> {
                    ToastUtil2.showNetworkErrorToast("网络错误，请稍后重试")
                }
                exception.code == 2004 -> {
                    // this code shows no toast
                }
                exception.code == 1002 || exception.code == 100201 -> {
                    ToastUtil2.showToast(exception.msg ?: "当前访问人数过多，请稍后再试")
                }
                else -> {
                    ToastUtil2.showToast("授权失败，请稍后重试")
                }
            }
        } else {
            ToastUtil2.showToast("授权失败，请稍后重试")
        }
    }
}
