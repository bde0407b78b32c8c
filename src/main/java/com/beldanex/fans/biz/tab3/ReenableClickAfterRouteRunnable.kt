/*
 * Makes the view clickable again after a route tap disabled it.
 */
package com.beldanex.fans.biz.tab3

import android.view.View

class ReenableClickAfterRouteRunnable(
    private val targetView: View,
) : Runnable {

    override fun run() {
        targetView.isClickable = true
    }
}
