/*
 * A bottom sheet that adds itself to an activity's decor view and slides up by animating its own
 * top margin. initSheet must be called first to give it a parent, then setContentView and one of
 * the show overloads. Full, half and closed states are reached through animateSlideTo and
 * animateTopMargin, which report progress through SheetListener.onSlide. The single shared
 * SheetAnimatorListener reports the final state. Taps on the top area collapse or close the sheet.
 * Visibility changes are routed into show and close, so internal code calls super.setVisibility
 * directly.
 */
package com.beldanex.kui

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.beldanex.fans.R
import com.beldanex.fans.basic.util.ScreenUtils
import com.beldanex.fans.foundation.logger.SpmTracker

class Sheet : ConstraintLayout {

    private var contentView: View? = null
    private var parentView: ViewGroup? = null
    internal var topContent: View? = null
    private var topContentTouchListener: OnTouchListener? = null
    private var closeButton: View? = null
    var listener: SheetListener? = null
        @JvmName("assignListener") set

    fun setListener(listener: SheetListener?): Sheet {
        this.listener = listener
        return this
    }
    private var tag: String? = null

    /**
     * 能否展示半页状态。
     */
    var canShowHalfSheet = false
    /**
     * True while collapsed to the short half height. The close button is flipped (scaleY -1) in
     * that state.
     */
    private var halfShown: Boolean = false
    /**
     * Never changed here, so the close and half animations always measure against SHEET_HEIGHT of
     * the screen.
     */
    private var sheetHeightRatio: Float = SHEET_HEIGHT
    var closeWhenClickBlank: Boolean = true
    /**
     * One listener instance is shared by every animator. Its state is set just before each start,
     * so the most recent animation decides the reported state.
     */
    private val animatorListener = SheetAnimatorListener(this)
    private var closeAnimator: ValueAnimator? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    /**
     * Replaces anything already in the content frame and fills it with the view. The view is kept
     * so initViews can re-add it. Returns this for chaining.
     */
    fun setContentView(view: View): Sheet {
        contentView = view
        val contentLayout = findViewById<FrameLayout>(R.id.content)
        contentLayout?.apply {
            // 消费点击事件，避免传递到下层视图
            setOnClickListener {
            }
            removeAllViews()
            contentView?.let { addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)) }
        }
        return this
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        initViews()
    }

    private fun initViews() {
        // The constructor has already inflated sheet_layout, so when onFinishInflate calls this
        // again the child check makes it a no-op instead of inflating twice.
        if (childCount > 0) {
            return
        }
        inflate(context, R.layout.sheet_layout, this)
        super.setVisibility(View.GONE)
        contentView?.let { setContentView(it) }
        closeButton = findViewById(R.id.close)
        // With half mode allowed, the button toggles between full and half, flipping its icon each
        // time; otherwise it always closes.
        closeButton?.setOnClickListener {
            if (canShowHalfSheet) {
                if (halfShown) {
                    showFromHalfToFull()
                    SpmTracker.track(this, "a2811.b57393.c344987.d402494")
                    halfShown = false
                } else {
                    animateTopMargin(DensityUtils.dp2px(HALF_SHEET_HEIGHT))
                    closeButton?.scaleY = -1f
                    resetTopContent()
                    halfShown = true
                }
            } else {
                closeButton?.scaleY = 1f
                close()
            }
        }
        topContent = findViewById(R.id.top_content)
        // Handles touches on the top area. A press and release that moves 50px or less on both
        // axes counts as a tap. A tap collapses to half when half mode is allowed and the sheet is
        // full; otherwise it closes the sheet.
        topContentTouchListener = object : OnTouchListener {
            var isTap = false
            var downX = 0f
            var downY = 0f

            override fun onTouch(v: View, ev: MotionEvent): Boolean {
                when (ev.action) {
                    MotionEvent.ACTION_DOWN -> {
                        isTap = true
                        downX = ev.rawX
                        downY = ev.rawY
                    }

                    MotionEvent.ACTION_UP -> {
                        if (kotlin.math.abs(ev.rawX - downX) > 50 || kotlin.math.abs(ev.rawY - downY) > 50) {
                            isTap = false
                        }
                        if (isTap && closeWhenClickBlank) {
                            if (canShowHalfSheet) {
                                if (!halfShown) {
                                    animateTopMargin(DensityUtils.dp2px(HALF_SHEET_HEIGHT))
                                    closeButton?.scaleY = -1f
                                    halfShown = true
                                    resetTopContent()
                                }
                            } else {
                                close()
                            }
                        }
                    }

                    MotionEvent.ACTION_CANCEL -> {
                        isTap = false
                    }
                }
                // Every touch is consumed, so nothing under the top area receives it while this
                // listener is set.
                return true
            }
        }
        topContent?.setOnTouchListener(topContentTouchListener)
    }

    /**
     * Default full show: clears the half state and ends at a top margin of 0.
     */
    fun show(): Sheet {
        super.setVisibility(View.VISIBLE)
        halfShown = false
        showAtPercent(SHEET_HEIGHT)
        return this
    }

    fun show(percent: Float): Sheet {
        super.setVisibility(View.VISIBLE)
        showAtPercent(percent)
        return this
    }

    /**
     * Opens at a fixed pixel height in half mode. For example, 400px on a 2000px real screen gives
     * percent 0.2.
     */
    fun show(height: Int): Sheet {
        super.setVisibility(View.VISIBLE)
        canShowHalfSheet = true
        closeButton?.scaleY = -1f
        halfShown = true
        showAtPercent(height / ScreenUtils.getRealScreenHeight(context).toFloat())
        return this
    }

    /**
     * Returns false and does nothing unless the sheet is currently in half state.
     */
    fun showFromHalfToFull(): Boolean {
        if (halfShown) {
            restoreLayoutPosition()
            closeButton?.scaleY = 1f
            listener?.onExpandedToFull()
            halfShown = false
            restoreTopContentTouch()
            return true
        }
        return false
    }

    /**
     * Routes every visibility change into show or close. Any other value, including INVISIBLE,
     * closes the sheet.
     */
    override fun setVisibility(visibility: Int) {
        if (visibility == View.VISIBLE) {
            show(SHEET_HEIGHT)
        } else {
            close()
        }
    }

    /**
     * Re-adds the sheet to parentView as a full-screen-high child starting at SHEET_HEIGHT of the
     * screen, then animates upward. With a 2000px screen, topMargin starts at 900. Percent 0.45
     * ends at 0 (full); percent 0.2 ends at 500 (half). Does nothing until initSheet has set
     * parentView.
     */
    private fun showAtPercent(sheetHeight: Float?) {
        if (parentView == null) {
            return
        }
        if (parent != null) {
            (parent as ViewGroup).removeView(this)
        }
        val screenHeight = ScreenUtils.getScreenHeight(context)
        val topMargin = (SHEET_HEIGHT * screenHeight).toInt()
        val percent = 1 - SHEET_HEIGHT
        findViewById<Guideline>(R.id.percent)?.setGuidelinePercent(percent)
        val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, screenHeight)
        layoutParams.topMargin = topMargin
        parentView!!.addView(this, layoutParams)
        val start: Int = topMargin
        val end: Int = if (sheetHeight == null) 0 else topMargin - (screenHeight * sheetHeight).toInt()
        animateSlideTo(start, end)
    }

    /**
     * Animates topMargin from start to end over 250ms. onSlide receives 0.45 × screen height minus
     * the current margin: on a 2000px screen, a margin of 500 reports 400. An end of 0 is reported
     * as full, anything else as half.
     */
    private fun animateSlideTo(start: Int, end: Int = 0) {
        closeAnimator?.removeAllListeners()
        closeAnimator?.cancel()
        closeAnimator = null
        val screenHeight = ScreenUtils.getScreenHeight(context)
        val baseMargin = (screenHeight * SHEET_HEIGHT - start).toInt()
        val animator = ValueAnimator.ofInt(start, end)
        val layout = layoutParams as? MarginLayoutParams ?: return
        animator.duration = 250
        animator.addUpdateListener {
            layout.topMargin = it.animatedValue as Int
            this.layoutParams = layout
            listener?.onSlide(baseMargin + (start - layout.topMargin))
        }
        animatorListener.setState(if (end == 0) STATE_FULL_SHOW else STATE_HALF_SHOW)
        animator.addListener(animatorListener)
        animator.start()
    }

    /**
     * Animates toward 0.45 × screen height minus height. height 0 closes the sheet, and reaching
     * that margin detaches it. Example: 900 − 0 = 900 ends the close. If the sheet is not
     * attached, nothing animates and no state is reported.
     */
    private fun animateTopMargin(height: Int) {
        if (parent == null) {
            return
        }
        val screenHeight = (ScreenUtils.getScreenHeight(context) * sheetHeightRatio).toInt()
        val layout = layoutParams as FrameLayout.LayoutParams
        val animator = ValueAnimator.ofInt(layout.topMargin, screenHeight - height)
        animator.duration = 250
        animator.addUpdateListener {
            layout.topMargin = it.animatedValue as Int
            this.layoutParams = layout
            listener?.onSlide(screenHeight - layout.topMargin)
            if (height == 0 && layout.topMargin == screenHeight) {
                parentView?.removeView(this)
            }
        }
        animatorListener.setState(if (height == 0) STATE_UN_SHOW else STATE_HALF_SHOW)
        if (height == 0) closeAnimator = animator
        animator.addListener(animatorListener)
        animator.start()
    }

    /**
     * 从半页到全页进行恢复
     */
    private fun restoreLayoutPosition() {
        if (parentView == null) {
            return
        }
        if (parent == null) {
            showAtPercent(SHEET_HEIGHT)
            return
        }
        // Slides from the current half margin back to 0. If the sheet was detached, showAtPercent
        // re-adds it instead.
        val layout = layoutParams as? FrameLayout.LayoutParams ?: return
        animateSlideTo(layout.topMargin, 0)
    }

    /**
     * In half state the top area passes touches through, because this listener returns false.
     */
    fun resetTopContent() {
        topContent?.setOnTouchListener { _, _ -> false }
    }

    private fun restoreTopContentTouch() {
        topContent?.setOnTouchListener(topContentTouchListener)
    }

    /**
     * Uses the activity's decor view as the parent for all later showing. An empty tag is replaced
     * by the current time in milliseconds.
     */
    fun initSheet(activity: Activity, tag: String?): Sheet {
        this.tag = if (TextUtils.isEmpty(tag)) {
            System.currentTimeMillis().toString()
        } else {
            tag
        }
        this.parentView = activity.window.decorView as ViewGroup
        return this
    }

    /**
     * Relies on super.setVisibility having been set to VISIBLE by a show call.
     */
    val isShowing: Boolean
        get() = parent != null && visibility == View.VISIBLE

    /**
     * Notifies onClose before the animation starts, turns half mode off and animates down;
     * detaching happens only when the margin reaches the closed value.
     */
    fun close(): Sheet {
        listener?.onClose()
        restoreTopContentTouch()
        canShowHalfSheet = false
        closeButton?.scaleY = 1f
        animateTopMargin(0)
        return this
    }

    interface SheetListener {
        /**
         * 关闭Sheet
         */
        fun onClose()

        /**
         * 展开到全页
         */
        fun onExpandedToFull()

        /**
         * 滑动
         */
        fun onSlide(slideOffset: Int)

        fun onStateChanged(state: Int)
    }

    companion object {
        const val SHEET_HEIGHT = 0.45f

        const val STATE_UN_SHOW = 0
        const val STATE_FULL_SHOW = 1
        const val STATE_HALF_SHOW = 2
        const val HALF_SHEET_HEIGHT = 80
    }
}
