/*
 * Flags suspected scripted taps on a view: on each ACTION_DOWN it reports through spyCallback when
 * the pointer is not a finger or stylus, or when too many consecutive presses hit identical raw
 * coordinates.
 */
package com.jaltenia.anti.script.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class SpyClickView @JvmOverloads constructor(
        @JvmField val context: Context,
        val attrs: AttributeSet? = null,
        val defStyle: Int = 0
) : View(context, attrs, defStyle) {
    private var clickCount = 0  // 记录连续点击的次数
    private var sameClickLimit = 10 // 标准检查值：对同一个坐标点的连续点击次数超过这个值，就会发出此处是脚本的提示。
    private var lastRawX = -1f // 上一次点击的X值
    private var lastRawY = -1f // 上一次点击的Y值

    var spyCallback : ((view: View, scriptType: Int) -> Unit)? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) {
            return super.onTouchEvent(event)
        }

        if (event.action == MotionEvent.ACTION_DOWN) {
            // Only the tool type of the last pointer is checked.
            val index = event.pointerCount - 1
            // 手指或触笔的点击才检查是否连续点在同一坐标，其他输入类型直接视为脚本
            if (event.getToolType(index) == MotionEvent.TOOL_TYPE_FINGER || event.getToolType(index) == MotionEvent.TOOL_TYPE_STYLUS) {
                // Exact float equality, so any shift in position resets the streak.
                if (lastRawX == event.rawX && lastRawY == event.rawY) {
                    clickCount++

                    if (clickCount > sameClickLimit) {
                        // The first press leaves the count at 0, so with a limit of 10 the 12th
                        // identical press fires; because the count is reset here, another 11
                        // identical presses are needed to fire again.
                        clickCount = 0
                        spyCallback?.invoke(this, SCRIPT_CLICK_SAME_POINT)
                    }
                } else {
                    clickCount = 0
                }
                lastRawX = event.rawX
                lastRawY = event.rawY
            } else {
                // Reported on every such press, leaving the streak and stored position unchanged.
                spyCallback?.invoke(this, SCRIPT_CLICK_NOT_FINGER)
            }
        }

        // The event is never consumed here; View's default handling decides the result.
        return super.onTouchEvent(event)
    }

    companion object {
        const val SCRIPT_CLICK_NOT_FINGER = 0 // 点击非手指
        const val SCRIPT_CLICK_SAME_POINT = 1 // 在同一个点快速点击
    }
}
