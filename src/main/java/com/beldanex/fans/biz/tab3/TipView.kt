/*
 * Shows a dark rounded pill holding an icon and one of nine tip strings, and cycles through the
 * tips with fades. After setup picks a random tip, a loop runs: a 2 s delay, then a 1 s fade-out
 * whose TextCycleListener moves to the next tip. Then a 1 s fade-in follows, and its end schedules
 * the next delay. The `stopped` flag is read only in scheduleFadeOut and fadeIn, so setting it
 * ends the loop at the next of those checks. A fade-out that is already running still changes the
 * text.
 */
package com.beldanex.fans.biz.tab3

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat

import com.beldanex.fans.R
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.util.DimenUtil as DensityUtil

import kotlin.random.Random

class TipView : ConstraintLayout {

    constructor(context: Context) : super(context) {
        setupViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setupViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        setupViews(context)
    }

    /**
     * Created on first use; the generated id lets the constraints in setupViews refer to this
     * view.
     */
    private val textView by lazy { TextView(context).let { it.gravity = Gravity.CENTER_VERTICAL; it.setTextSize(15f); it.setTextColor(Color.WHITE); it.id = View.generateViewId(); it } }
    private val icon: ImageView by lazy {
        ImageView(context)
            .let {
                it.id = View.generateViewId()
                it.background = ResourcesCompat.getDrawable(it.context.resources, R.drawable.icon_engine_loading_view_tip, null)
                it
            }
    }
    /**
     * Read by TextCycleListener, which steps through it in order after the first, random pick.
     */
    val tipTexts = arrayOf(
        AppContextHolder.getContext().getString(R.string.fans_arrange_tip_text1),
        AppContextHolder.getContext().getString(R.string.fans_arrange_tip_text2),
        AppContextHolder.getContext().getString(R.string.fans_arrange_tip_text3),
        AppContextHolder.getContext().getString(R.string.fans_arrange_tip_text4),
        AppContextHolder.getContext().getString(R.string.fans_arrange_tip_text5),
        AppContextHolder.getContext().getString(R.string.fans_arrange_tip_text6),
        AppContextHolder.getContext().getString(R.string.fans_arrange_tip_text7),
        AppContextHolder.getContext().getString(R.string.fans_arrange_tip_text8),
        AppContextHolder.getContext().getString(R.string.fans_arrange_tip_text9)
    )
    /**
     * Sizes in dp, converted with dp2px; cornerRadius also sets the text height, so the ends are
     * fully rounded when the pill is no taller than twice that.
     */
    private val iconWidth = 11f
    private val textMargin = 8f
    private val cornerRadius = 34f
    /**
     * Checked before each scheduling or fade-in step.
     */
    var stopped = false
    /**
     * Shared with TextCycleListener, which advances it and wraps it modulo tipTexts.size.
     */
    var tipIndex = 0

    fun scheduleFadeOut() {
        if (stopped) {
            return
        }
        // Runs on this view's message queue after 2000 ms.
        postDelayed({ fadeOut(this) }, 2000)
    }

    fun setupViews(context: Context) {

        // Icon and text form a packed horizontal chain centred in the parent
        val iconLp = LayoutParams(DensityUtil.dp2px(context, iconWidth), DensityUtil.dp2px(context, 18f)).apply {
            topToTop = ConstraintSet.PARENT_ID
            bottomToBottom = ConstraintSet.PARENT_ID
            leftToLeft = ConstraintSet.PARENT_ID
            horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
            // Reading tv here first creates the lazy TextView, so its id exists before the chain
            // links to it.
            rightToLeft = tv.id
        }
        addView(icon, iconLp)

        val tvLp =
            LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dp2px(context, cornerRadius)).apply {
                topToTop = ConstraintSet.PARENT_ID
                bottomToBottom = ConstraintSet.PARENT_ID
                rightToRight = ConstraintSet.PARENT_ID
                leftToRight = icon.id
                leftMargin = DensityUtil.dp2px(context, textMargin)
            }
        addView(tv, tvLp)
        val gd = GradientDrawable()
        gd.cornerRadius = DensityUtil.dp2px(context, cornerRadius).toFloat()
        gd.setColor(Color.parseColor("#44424D"))
        background = gd

        // With nine strings this yields 0 to 8.
        tipIndex = Random.nextInt(tipTexts.size)
        tv.text = tipTexts[tipIndex]

        // Starts the fade cycle as soon as the view is built.
        scheduleFadeOut()

        setPadding(
            DensityUtil.dp2px(context, 15f),
            0,
            DensityUtil.dp2px(context, 15f),
            0
        )

    }

    fun fadeIn() {
        if (stopped) {
            return
        }
        // Alpha goes from 0 to 1 over 1000 ms; its end listener re-arms the 2 s delay.
        val va = ValueAnimator.ofFloat(0f, 1f)
        va.duration = 1000
        va.addUpdateListener { applyFadeInAlpha(this@TipView, it) }
        va.addListener(object : Animator.AnimatorListener {
            override
            fun onAnimationRepeat(animation: Animator) {}

            override
            fun onAnimationEnd(animation: Animator) {
                scheduleFadeOut()
            }

            override
            fun onAnimationCancel(animation: Animator) {}

            override
            fun onAnimationStart(animation: Animator) {}
        })
        va.start()
    }

    /**
     * Exposed so TextCycleListener can replace the text between fades.
     */
    val tv: TextView
        get() = textView


    companion object {
        /**
         * Fades alpha from 1 to 0 over 1000 ms, and the TextCycleListener swaps the text when it
         * ends.
         */
        fun fadeOut(tipview: TipView) {
            val va = ValueAnimator.ofFloat(1f, 0f)
            va.duration = 1000
            va.addUpdateListener { applyFadeOutAlpha(tipview, it) }
            va.addListener(TextCycleListener(tipview))
            va.start()
        }

        /**
         * Copies the animator's current float straight into the view's alpha.
         */
        private fun applyFadeOutAlpha(tipView: TipView, va: ValueAnimator) {
            tipView.alpha = va.animatedValue as Float
        }

        private fun applyFadeInAlpha(tipView: TipView, va: ValueAnimator) {
            tipView.alpha = va.animatedValue as Float
        }

    }

}
