/*
 * Locks the sheet's top area while a slide runs, then re-enables it and reports the state that
 * Sheet set via setState before the animation began.
 */
package com.beldanex.kui

import android.animation.Animator

class SheetAnimatorListener(private val sheet: Sheet) : Animator.AnimatorListener {

    /**
     * Defaults to full show until Sheet sets a state before each animation.
     */
    private var state: Int = Sheet.STATE_FULL_SHOW

    override fun onAnimationStart(animation: Animator) {
        sheet.topContent?.isEnabled = false
    }

    override fun onAnimationEnd(animation: Animator) {
        sheet.topContent?.isEnabled = true
        sheet.listener?.onStateChanged(state)
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    fun setState(state: Int) {
        this.state = state
    }
}
