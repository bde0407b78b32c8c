/*
 * Shows the exception message of a lost network connection as an error toast.
 */
package com.beldanex.fans.biz.tab3

import com.beldanex.fans.foundation.exception.NetworkUnavailableException
import com.beldanex.fans.util.ToastUtil2

/**
 * 展示断网异常
 */
suspend fun showNetworkUnavailableError(e: NetworkUnavailableException) {
    ToastUtil2.showError(e.message)
}
