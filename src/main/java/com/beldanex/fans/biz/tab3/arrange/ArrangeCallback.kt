/*
 * Hears the end of an arrangement: the collectibles chosen (in their order, the first is the main
 * one) and the screen that finished it, which the callback closes when it has applied them.
 */
package com.beldanex.fans.biz.tab3.arrange

import android.app.Activity
import com.beldanex.fans.biz.tab3.CollectibleItem

interface ArrangeCallback {
    fun onSelect(data: Array<CollectibleItem>, activity: Activity)
}
