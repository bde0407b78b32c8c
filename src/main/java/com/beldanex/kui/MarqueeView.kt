/*
 * Horizontal ticker that places each added view inside a FrameLayout at increasing left offsets
 * and scrolls that container leftward on a posted 16 ms loop. addMarqueeView records each view
 * with its offset in contentList and extends totalWidth. run advances currentX by scrollSpeed,
 * reports each view's tag through onTagPassed once its offset enters the window, and stops with
 * onEnd after passing totalWidth. hasStart gates the loop: startScroll and resumeScroll set it,
 * pauseScroll and stopScroll clear it, and stopScroll also resets the position bookkeeping.
 */
package com.beldanex.kui

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.TextView
import java.util.concurrent.atomic.AtomicBoolean

class MarqueeView : HorizontalScrollView, Runnable {

    /**
     * Holds every tip view; this container is what gets scrolled, while user touch scrolling is
     * refused in onTouchEvent.
     */
    private val scrollContainer = FrameLayout(context)
    /**
     * Left offset and view of each tip not yet reported, in the order added; run removes from the
     * front.
     */
    private var contentList = ArrayList<Pair<Int,View>>()
    /**
     * Scroll x of the container. It starts at minus the view width so content enters from the
     * right edge.
     */
    private var currentX = 0
    /**
     * Right edge of the last added view in container coordinates; scrolling ends once currentX
     * passes it.
     */
    private var totalWidth = 0
    private var hasStart = AtomicBoolean(false)
    var scrollSpeed: Int = DensityUtils.dpToPx(1)
    var viewMargin: Int = DensityUtils.dpToPx(60)
    var listener: MarqueeListener? = null
        @JvmName("assignListener") set

    fun setListener(listener: MarqueeListener?) {
        this.listener = listener
    }

    private fun addMarqueeView(view: View) {
        if (view.parent != null) {
            (view.parent as ViewGroup).removeView(view)
        }
        // An unspecified spec gives the view's natural width, which totalWidth needs before any
        // layout pass.
        view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        //the view width need to after measure
        val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

        // For example, a first view 200 px wide with viewMargin 60 puts the second view at left
        // margin 260.
        if (scrollContainer.childCount > 0) {
            //this view is the second or later view, use the viewMargin to separate
            layoutParams.leftMargin = totalWidth + viewMargin
        } else {
            //this view is the first view
            if (width > 0) {
                //the view size is layout finished, scroll to out of region
                //but if [width == 0],which means view size is not layout finish, we can not depend on the result of [getWidth] method,
                //see [onSizeChanged] method,we will post method after layout finish, and adjust the scroll position there
                currentX = -width
            } else {
                //the size is not layout finish, use case 'INVISIBLE',make the view can layout and measure
                //see [onSizeChanged] method
                visibility = View.INVISIBLE
            }
        }
        layoutParams.gravity = Gravity.CENTER_VERTICAL
        scrollContainer.addView(view, layoutParams)
        //pair up
        contentList.add(Pair<Int,View>(layoutParams.leftMargin,view))
        //update the total width
        totalWidth = layoutParams.leftMargin + view.measuredWidth
    }

    fun addTips(tips: String, textSize: Int, textColor: Int) {
        val textView = TextView(context)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize.toFloat())
        textView.textAlignment=View.TEXT_ALIGNMENT_CENTER
        textView.includeFontPadding = false
        textView.gravity = Gravity.CENTER_VERTICAL
        textView.setSingleLine(true)
        textView.setTextColor(textColor)
        // Semicolons get a trailing space before HTML parsing; the raw string is kept as the tag
        // that onTagPassed reports.
        textView.setText(Html.fromHtml(tips.replace(";", "; "),null,null))
        textView.tag=tips
        addMarqueeView(textView)
    }

    fun addTips(tips: List<String>, textSize: Int, textColor: Int) {
        for (tip in tips) {
            addTips(tip, textSize, textColor)
        }
    }
    constructor(context: Context) : super(context) {
        //add the container
        addView(scrollContainer, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        visibility = View.INVISIBLE
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        //add the container
        addView(scrollContainer, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        visibility = View.INVISIBLE
    }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Only the first real sizing counts: currentX is shifted by minus the new width, as
        // addMarqueeView does when the width is already known, and the view is shown one frame
        // later.
        if (oldw == 0 && w != oldw) {
            //recalculate the currentX changed when width changed
            currentX = currentX - w
            scrollContainer.scrollTo(currentX, 0)
            postDelayed({ visibility = View.VISIBLE }, 16)
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Returning false ignores touches, so the user cannot drag the ticker.
        return false
    }

    fun pauseScroll() {
        // Unlike stopScroll, pausing keeps contentList, currentX and totalWidth, so resumeScroll
        // continues from the same spot.
        if (!hasStart.get()) {
            //not start
            return
        }
        hasStart.set(false)
        removeCallbacks(this)
    }

    fun resumeScroll() {
        if (hasStart.get()) {
            //already started
            return
        }
        hasStart.set(true)
        // Removing first leaves exactly one pending callback, so two loops never run at once.
        removeCallbacks(this)
        post(this)
    }

    override fun run() {
        // A tip counts as passed once its offset is below currentX + width. For example, width
        // 300, currentX -250 and offset 0 give 50 > 0.
        if(contentList.size>0&&currentX+width>contentList.get(0).first){
            val item=contentList.removeAt(0)
            val isText=item.second is TextView
            listener?.onTagPassed((item.second as TextView).getTag().toString())
        }
        scrollContainer.scrollTo(currentX, 0)
        // Moves scrollSpeed pixels per 16 ms step.
        currentX += scrollSpeed
        // Past totalWidth, the last view has scrolled fully off the left edge.
        if (currentX > totalWidth) {
            //turn scroll to out
            stopScroll()
            //end listener
            listener?.onEnd()
        } else {
            // Checked so that a pause or stop between steps ends the loop.
            if (hasStart.get()) {
                postDelayed(this, 16)
            }
        }
    }

    fun startScroll() {
        if (hasStart.get()) {
            //already started
            return
        }
        hasStart.set(true)
        removeCallbacks(this)
        post(this)
        // onStart fires only here, not on resumeScroll.
        listener?.onStart()
    }

    fun stopScroll() {
        if (!hasStart.get()) {
            //not start
            return
        }
        hasStart.set(false)
        removeCallbacks(this)
        // The bookkeeping is reset and the views already in scrollContainer are removed.
        scrollContainer.removeAllViews()
        contentList.clear()
        totalWidth=0
        currentX=0
    }

    interface MarqueeListener {
        fun onTagPassed(tag: String?)
        fun onStart()
        fun onEnd()
    }

}
