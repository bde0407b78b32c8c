/*
 * Builds a small loading popup: a FrameLayout with a drawable background that holds one
 * FansLoadingView, centred at 24dp, and measures itself as a 45dp square. Visibility changes are
 * passed on to the indicator. In layout-editor preview the indicator is not added and the size
 * measured by super is kept.
 */
package com.beldanex.fans.uiwidget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import com.beldanex.fans.R
import com.beldanex.fans.basic.util.AppContextHolder

class FansMiniLoadingWindow @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    var loadingView : FansLoadingView? = null

    init {
        setBackgroundResource(R.drawable.bg_mini_loading_window)

        loadingView = FansLoadingView(context)
        if (!isInEditMode) {
            // 24dp loading indicator centered in the window
            val loadViewSize = (24 * AppContextHolder.getContext().resources.displayMetrics.density + 0.5).toInt()
            val layoutParams = LayoutParams(loadViewSize, loadViewSize)
            layoutParams.gravity = Gravity.CENTER
            addView(loadingView, layoutParams)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (isInEditMode) {
            return;
        }
        // Fixed 45dp square size
        val wMeasureSpec = MeasureSpec.makeMeasureSpec(
            (45 * AppContextHolder.getContext().resources.displayMetrics.density + + 0.5).toInt(),
            MeasureSpec.EXACTLY
        )
        // Both axes get the same spec, so any size the parent offers is replaced; at density 2
        // this is a 90px square.
        setMeasuredDimension(MeasureSpec.getSize(wMeasureSpec), MeasureSpec.getSize(wMeasureSpec))
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        loadingView?.setVisibility(visibility)
    }
}
