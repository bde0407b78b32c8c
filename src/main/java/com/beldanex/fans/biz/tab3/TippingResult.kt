/*
 * Codes of the reasons a decoration save is refused.
 */
package com.beldanex.fans.biz.tab3

object TippingResult {
    const val ERROR_DECORATE_SAME = 1001
    const val ERROR_DECORATE_SAVE_FAILED = 1002
}
