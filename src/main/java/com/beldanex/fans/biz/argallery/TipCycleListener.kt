/*
 * Advances an ArTipView to its next tip once a fade-out ends, then starts the fade-in.
 */
package com.beldanex.fans.biz.argallery

import android.animation.Animator

class TipCycleListener(val view: ArTipView) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        // show the next tip and fade the view back in
        val view = view
        view.currentTipIndex++
        view.currentTipIndex = view.currentTipIndex % view.loadingTips.size
        view.tv.text = view.loadingTips[view.currentTipIndex]
        view.fadeIn()
    }
}
