/*
 * A pull-to-refresh layout that reports how far an unconsumed downward nested scroll has pulled
 * past the top of its child, and can take over upward swipes. The touch hooks record the press and
 * latest positions. The nested-scroll callbacks add up an offset, and the stop callback clears it.
 */
package com.beldanex.fans.biz.feed

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.beldanex.fans.basic.util.AppContextHolder

class FansSwipeRefreshLayout(context: Context, attr: AttributeSet?) :
    SwipeRefreshLayout(context, attr) {
    private var scrollOffset = 0
    /**
     * This is 30dp rounded to pixels. For example, with a density of 3 it gives 90.5, which
     * becomes 90.
     */
    private val scrollThreshold =
        (30 * AppContextHolder.getContext().resources.displayMetrics.density + 0.5).toInt()
    private var downY = 0
    private var lastY = 0

    var onNestScrollDownListener: ((scrollOffSet: Int) -> Unit)? = null
    var onStopNestScrollListener: (() -> Unit)? = null
    var onSwipeUpCallback: (() -> Boolean)? = null

    var maxY = Int.MAX_VALUE

    var canTouch: Boolean = true

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y.toInt()
                lastY = downY
            }

            MotionEvent.ACTION_MOVE -> {
                lastY = ev.y.toInt()
                if (!canTouch) {
                    // With canTouch false, every move is intercepted, so the child gets none.
                    return true
                }
                // A finger that moves up more than the threshold gives a negative difference. For
                // example, 400 - 500 = -100 < -90, so onSwipeUpCallback decides whether to
                // intercept.
                if (lastY - downY < -scrollThreshold) {
                    if (onSwipeUpCallback?.invoke() == true) {
                        return true
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onNestedScroll(
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int
    ) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed)
        //下滑
        if (dyUnconsumed < 0 && !canChildScrollUp()) {
            // dyUnconsumed is negative here, so the offset grows as a positive distance.
            scrollOffset += -dyUnconsumed
            // This caps the reported offset at maxY.
            if (Math.abs(scrollOffset) > maxY) {
                scrollOffset = maxY
            }
            onNestScrollDownListener?.invoke(scrollOffset)
        }
    }

    override fun onStopNestedScroll(target: View) {
        // Clearing the offset first means the next nested scroll counts from zero.
        scrollOffset = 0
        super.onStopNestedScroll(target)
        onStopNestScrollListener?.invoke()
    }
}
