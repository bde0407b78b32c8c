/*
 * Dismisses the dialog first, then picks a toast by exception type: network-unavailable and
 * traffic-limiting errors show their own message, and anything else shows the generic arrange
 * error.
 */
package com.beldanex.fans.biz.tab3

import com.beldanex.fans.R
import com.beldanex.fans.foundation.exception.NetworkTrafficLimitingException
import com.beldanex.fans.foundation.exception.NetworkUnavailableException
import com.beldanex.fans.util.ToastUtil2

internal suspend fun FansEngineFragment.showArrangeError(
    e: Throwable,
) {
    dismissDialog()
    when (e) {
        is NetworkUnavailableException -> {
            ToastUtil2.showNetworkError(msg = e.message)
        }
        is NetworkTrafficLimitingException -> {
            ToastUtil2.showError(msg = e.message)
        }
        else -> {
            ToastUtil2.showError(msg = this.getString(R.string.fans_arrange_error))
        }
    }
}
