/*
 * Shows a tip view in a container with an arrow background pointing at a point of the container:
 * an arrow pointing down puts the tip above the point, any other below it.
 */
package com.beldanex.kui

import android.content.Context
import android.graphics.Point
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.beldanex.fans.uiwidget.ArrowDrawable

object PopupHelper {
    fun show(
        container: ViewGroup,
        view: View,
        layoutParams: FrameLayout.LayoutParams,
        context: Context,
        point: Point,
        background: ArrowDrawable
    ) {
        view.background = background
        if (background.direction == ArrowDrawable.ArrowDirection.DOWN) {
            val widthSpec = View.MeasureSpec.makeMeasureSpec(
                context.resources.displayMetrics.widthPixels, View.MeasureSpec.AT_MOST
            )
            view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            layoutParams.topMargin = point.y - view.measuredHeight
        } else {
            layoutParams.topMargin = point.y
        }
        DensityUtils.removeFromParent(view)
        container.addView(view, layoutParams)
    }
}
