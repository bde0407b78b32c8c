/*
 * Shows a failed card use's exception message as a plain message.
 */
package com.beldanex.fans.biz.tab3

import com.beldanex.fans.util.ToastUtil2

/**
 * 展示使用卡片失败
 */
suspend fun showDupingCardError(e: Exception) {
    ToastUtil2.showMessage(e.message)
}
