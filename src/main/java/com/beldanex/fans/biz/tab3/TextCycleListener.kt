/*
 * Advances a TipView to its next tip when a fade-out ends, then starts its fade-in.
 */
package com.beldanex.fans.biz.tab3

import android.animation.Animator

class TextCycleListener(val view: TipView) : Animator.AnimatorListener {

    override fun onAnimationRepeat(animation: Animator) {}

    override
    fun onAnimationEnd(animation: Animator) {
        // With nine tips, index 8 becomes 9, then wraps to 0.
        view.tipIndex++
        view.tipIndex = view.tipIndex % view.tipTexts.size
        view.tv.text = view.tipTexts[view.tipIndex]
        view.fadeIn()
    }

    override
    fun onAnimationCancel(animation: Animator) {}

    override
    fun onAnimationStart(animation: Animator) {}

}
