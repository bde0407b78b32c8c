package com.beldanex.fans.util

import android.content.Context
import android.widget.Toast

/**
 * Toast entry points under the names most callers use; each one shows the matching
 * FansToastUtil toast. A context passed in is not needed: FansToastUtil shows on the app context.
 */
object ToastUtil2 {
    /** Shows a toast built by the caller (ToastHelper's styled toasts). */
    @JvmStatic
    fun show(toast: Toast) = toast.show()

    @JvmStatic
    fun show(msg: String?) = FansToastUtil.showTips(msg)

    @JvmStatic
    fun show(context: Context?, msg: String?) = FansToastUtil.showTips(msg)

    @JvmStatic
    fun showToast(msg: String?) = FansToastUtil.showTips(msg)

    @JvmStatic
    fun showToast(context: Context?, msg: String?) = FansToastUtil.showTips(msg)

    @JvmStatic
    fun showMessage(msg: String?) = FansToastUtil.showTips(msg)

    @JvmStatic
    fun showTextOnly(msg: String?) = FansToastUtil.showTips(msg)

    @JvmStatic
    fun showSuccess(msg: String?) = FansToastUtil.showBizSuccess(msg)

    @JvmStatic
    fun showError(msg: String?) = FansToastUtil.showBizFailed(msg)

    @JvmStatic
    fun showErrorToast(msg: String?) = FansToastUtil.showBizFailed(msg)

    @JvmStatic
    fun showWarn(msg: String?) = FansToastUtil.showShortError(msg)

    @JvmStatic
    fun showNetworkError(msg: String?) = FansToastUtil.showNetworkBad(msg)

    @JvmStatic
    fun showNetworkErrorToast(msg: String?) = FansToastUtil.showNetworkBad(msg)
}
