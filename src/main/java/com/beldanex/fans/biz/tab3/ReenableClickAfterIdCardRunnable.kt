/*
 * Makes a view clickable again after an ID card tap disabled it.
 */
package com.beldanex.fans.biz.tab3

import android.view.View

class ReenableClickAfterIdCardRunnable(
    private val targetView: View,
) : Runnable {

    override fun run() {
        targetView.isClickable = true
    }
}
