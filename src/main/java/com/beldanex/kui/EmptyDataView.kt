/*
 * FrameLayout that builds a Button from its own context and exposes it as retryButton.
 */
package com.beldanex.kui

import android.content.Context
import android.widget.Button
import android.widget.FrameLayout

class EmptyDataView (context: Context) : FrameLayout(context) {
    val retryButton: Button = Button(context)

}
