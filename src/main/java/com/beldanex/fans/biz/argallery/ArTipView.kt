/*
 * Shows a rounded pill holding an icon and one of two loading tips, and cycles through the tips
 * without end. Each constructor builds the layout, picks a random first tip and posts a fade-out
 * for two seconds later. The fade-out animates alpha from 1 to 0 and hands off to
 * TipCycleListener, which moves currentTipIndex on, swaps the text and calls fadeIn. When the
 * fade-in ends, it posts the next fade-out. The cycle's state lives in currentTipIndex and
 * isStopped, and the listener reads and writes both on this view.
 */
package com.beldanex.fans.biz.argallery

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
import com.beldanex.fans.util.DimenUtil as DensityUtil
import kotlin.random.Random

class ArTipView : ConstraintLayout {
    /**
     * Created on first access through tv. Its generated id has to exist before setupLayout uses it
     * to link the icon to the text.
     */
    val textViewLazy = lazy {
        TextView(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            textSize = 15f
            setTextColor(Color.WHITE)
            id = View.generateViewId()
        }
    }
    private val iconViewLazy = lazy {
        ImageView(context).apply {
            id = View.generateViewId()
            background = ResourcesCompat.getDrawable(context.resources, R.drawable.icon_engine_loading_view_tip, null)
        }
    }
    /**
     * Read through the application context when the view is built. Its size sets both the random
     * start index and the wrap-around in TipCycleListener.
     */
    val loadingTips = arrayOf(
        AppContextHolder.getContext().getString(R.string.ar_item_loading_tip1),
        AppContextHolder.getContext().getString(R.string.ar_item_loading_tip2)
    )

    /**
     * Only scheduleFadeOut and fadeIn check this flag. A fade-out that is already posted or
     * running still plays and advances the tip; fadeIn then returns early.
     */
    var isStopped = false
    /**
     * Sizes in dp, turned into pixels by DensityUtil when the layout is built.
     */
    private val iconWidth = 11.0f
    private val textMargin = 8.0f
    private val tipHeight = 34.0f

    private val icon: ImageView
        get() = iconViewLazy.value

    val tv: TextView
        get() = textViewLazy.value
    var currentTipIndex = 0

    /**
     * Called from every constructor. Building the icon's params reads tv.id, so the text view is
     * created before the icon is added.
     */
    fun setupLayout(context: Context) {
        val lpIcon = LayoutParams(
            DensityUtil.dpToPx(context, iconWidth),
            DensityUtil.dpToPx(context, 18.0f)
        ).apply {
            // constrain to the parent (0) and to the text view
            topToTop = 0
            bottomToBottom = 0
            leftToLeft = 0
            horizontalChainStyle = 2
            rightToLeft = tv.id
        }
        addView(icon, lpIcon)
        val lpText = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            DensityUtil.dpToPx(context, tipHeight)
        ).apply {
            // constrain to the parent (0) and to the icon
            topToTop = 0
            bottomToBottom = 0
            rightToRight = 0
            leftToRight = icon.id
            leftMargin = DensityUtil.dpToPx(context, textMargin)
        }
        addView(tv, lpText)
        background = GradientDrawable().apply {
            // A 34dp radius equals the tip height, so for a view that wraps the tip the ends come
            // out fully round.
            cornerRadius = DensityUtil.dpToPx(context, 34.0f).toFloat()
            setColor(Color.parseColor("#44424D"))
        }
        // With two tips, nextInt(2) gives 0 or 1. nextInt throws if the array is empty.
        currentTipIndex = Random.nextInt(loadingTips.size)
        tv.text = loadingTips[currentTipIndex]
        // Starts the cycle while the view is still being constructed.
        scheduleFadeOut()
        setPadding(
            DensityUtil.dpToPx(context, 15.0f),
            0,
            DensityUtil.dpToPx(context, 15.0f),
            0
        )
    }

    fun scheduleFadeOut() {
        if (isStopped) {
            return
        }
        // The delay is in milliseconds. Each tip stays fully visible for 2 s, then fades out over
        // 1 s and in over 1 s, so a new tip appears about every 4 s.
        postDelayed(
            (Runnable {
                fadeOut(this)
            }),
            2000,
        )
    }

    /**
     * Called by TipCycleListener after the text has changed. Alpha runs from 0 back to 1.
     */
    fun fadeIn() {
        if (isStopped) {
            return
        }
        // create a ValueAnimator object
        val animator = ValueAnimator.ofFloat(0f, 1f)

        // set animation duration
        animator.duration = 1000

        // add animation listener to update the view
        animator.addUpdateListener(ValueAnimator.AnimatorUpdateListener {
            onFadeInUpdate(
                this,
                it
            )
        })

        // add animator listener to perform an action after the animation ends
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                // Closes the loop: the next fade-out is posted two seconds after this fade-in
                // ends.
                scheduleFadeOut()
            }
        })

        // start the animation
        animator.start()
    }

    /**
     * All three constructors build the layout right away, so a view made in code or inflated from
     * XML starts cycling at once.
     */
    constructor(context: Context) : super(context) {
        setupLayout(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setupLayout(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    ) {
        setupLayout(context)
    }


    companion object {

        /**
         * animatedValue is a Float because both animators are created with ofFloat.
         */
        fun onFadeInUpdate(view: ArTipView, valueAnimator: ValueAnimator) {
            // update the alpha value of the view during the animation
            view.alpha = valueAnimator.animatedValue as Float
        }

        fun onFadeOutUpdate(view: ArTipView, valueAnimator: ValueAnimator) {
            // update the alpha value of the view during the animation
            view.alpha = valueAnimator.animatedValue as Float
        }

        /**
         * Does not check isStopped. Its TipCycleListener picks the next tip when alpha reaches 0.
         */
        fun fadeOut(view: ArTipView) {
            // create a ValueAnimator object
            val animator = ValueAnimator.ofFloat(1f, 0f)

            // set animation duration
            animator.duration = 1000

            // add animation listener to update the view
            animator.addUpdateListener(ValueAnimator.AnimatorUpdateListener {
                onFadeOutUpdate(
                    view,
                    it
                )
            })

            // add animator listener to perform an action after the animation ends
            animator.addListener(TipCycleListener(view))

            // start the animation
            animator.start()
        }
    }
}
