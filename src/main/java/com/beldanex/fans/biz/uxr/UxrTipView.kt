/*
 * Draws a rounded dark pill with an icon and one rotating loading tip. Views are built once in
 * initViews. Their opacity then loops: a 2 s wait, a 1 s fade-out, a tip change, and a 1 s
 * fade-in, so each tip stays visible about 4 s. The loop ends only through the stopped flag.
 */
package com.beldanex.fans.biz.uxr

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.beldanex.fans.R
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.util.DimenUtil
import kotlin.random.Random

class UxrTipView : ConstraintLayout {

    /**
     * Checked before each fade-in and before posting each fade-out; a fade-out already posted
     * still runs.
     */
    var stopped = false
    /**
     * Index into tips, moved forward by TipCycleListener and read for the text shown.
     */
    var currentIndex: Int = 0
    var tips: Array<String> = arrayOf(
        AppContextHolder.get().getString(R.string.ant_space_loading_tips1),
        AppContextHolder.get().getString(R.string.ant_space_loading_tips2)
    )

    constructor(context: Context) : super(context) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initViews(context)
    }

    private val iconViewHolder = lazy {
        ImageView(context).also {
            it.id = View.generateViewId()
            it.background =
                ResourcesCompat.getDrawable(it.resources, R.drawable.icon_engine_loading_view_tip, null)
        }
    }
    private val textViewHolder = lazy {
        TextView(context).also {
            it.gravity = Gravity.CENTER_VERTICAL
            it.textSize = 15f
            it.setTextColor(Color.WHITE)
            it.id = View.generateViewId()
        }
    }
    private val icon: ImageView by iconViewHolder
    internal val tv: TextView by textViewHolder
    private val iconWidth = 11f
    private val textMargin = 8f
    private val textHeight = 34f
    private fun initViews(context: Context) {
        // Icon is 11 by 18 dp after toPx conversion.
        var lp = LayoutParams(context.toPx(iconWidth), context.toPx(18f))
        lp.topToTop = LayoutParams.PARENT_ID
        lp.bottomToBottom = LayoutParams.PARENT_ID
        lp.startToStart = LayoutParams.PARENT_ID
        lp.horizontalChainStyle = LayoutParams.CHAIN_PACKED
        // Reading tv.id creates the text view through its lazy holder, so its generated id exists
        // before the icon links to it.
        lp.endToStart = tv.id
        this.addView(icon, lp)

        lp = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            context.toPx(textHeight)
        )
        lp.topToTop = LayoutParams.PARENT_ID
        lp.bottomToBottom = LayoutParams.PARENT_ID
        lp.endToEnd = LayoutParams.PARENT_ID
        // Icon and text point at each other's edges, chaining them between the parent's start and
        // end.
        lp.startToEnd = icon.id
        lp.leftMargin = context.toPx(textMargin)
        this.addView(tv, lp)

        val shape = GradientDrawable()
        // A 34 dp radius is at least half of the 34 dp text row, so the ends are fully round at
        // that height.
        shape.cornerRadius = context.toPx(34f).toFloat()
        shape.setColor(Color.parseColor("#44424D"))
        background = shape
        // The first tip is chosen at random, 0 or 1 with two tips, and the cycle starts at once.
        currentIndex = Random.nextInt(tips.size)
        tv.text = tips[currentIndex]
        scheduleFadeOut()

        // Padding of 15 dp on each side keeps the icon and text clear of the rounded ends.
        setPadding(context.toPx(15f), 0, context.toPx(15f), 0)
    }

    /**
     * 2 秒后淡出，淡出结束时切换到下一条提示
     */
    fun scheduleFadeOut() {
        if (stopped) return
        postDelayed({
            val animator = ValueAnimator.ofFloat(1f, 0f)
            animator.duration = 1000
            animator.addUpdateListener {
                // Changes the alpha of the whole view, background included, not just the text.
                alpha = it.animatedValue as Float
            }
            animator.addListener(TipCycleListener(this))
            animator.start()
        }, 2000)
    }

    /**
     * Runs from TipCycleListener after a fade-out; when it ends it calls scheduleFadeOut, which
     * closes the loop.
     */
    fun fadeIn() {
        if (stopped) return
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 1000
        animator.addUpdateListener {
            alpha = it.animatedValue as Float
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                scheduleFadeOut()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        animator.start()
    }

    private fun Context.toPx(dp: Float): Int = DimenUtil.dpToPx(this, dp)
}
