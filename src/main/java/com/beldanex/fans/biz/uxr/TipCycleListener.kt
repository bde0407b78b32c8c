package com.beldanex.fans.biz.uxr

import android.animation.Animator

/**
 * 淡出结束后切换到下一条提示并淡入
 */
class TipCycleListener(private val view: UxrTipView) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        // Wraps around: with two tips, index 1 becomes 2, then 0.
        view.currentIndex += 1; view.currentIndex %= view.tips.size
        view.tv.text = view.tips[view.currentIndex]
        view.fadeIn()
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
