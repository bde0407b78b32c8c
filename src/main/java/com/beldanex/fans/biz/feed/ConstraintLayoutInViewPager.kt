/*
 * A ConstraintLayout that takes each touch gesture away from its parent on press and gives it back
 * on the first move unless needScroll is set.
 */
package com.beldanex.fans.biz.feed

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout

class ConstraintLayoutInViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int? = 0,
    defStyleRes: Int? = 0,
) :
    ConstraintLayout(context, attrs, defStyleAttr ?: 0) {
    /**
     * While true, the parent stays blocked for the whole gesture, so the children here receive
     * every move event.
     */
    var needScroll: Boolean = false

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Keep the parent pager from intercepting unless scrolling is needed
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                parent.requestDisallowInterceptTouchEvent(true)
            }

            MotionEvent.ACTION_MOVE -> {
                if (!needScroll) {
                    // This runs on every move, so with needScroll false the parent can intercept
                    // as soon as the finger moves.
                    parent.requestDisallowInterceptTouchEvent(false)
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
