/*
 * Restores clickability on a view that a like tap disabled.
 */
package com.beldanex.fans.biz.tab3

import android.view.View

class ReenableClickAfterLikeRunnable(
    private val targetView: View,
) : Runnable {
    override fun run() {
        targetView.isClickable = true
    }
}
