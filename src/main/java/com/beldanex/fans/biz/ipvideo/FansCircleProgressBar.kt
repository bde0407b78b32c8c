/*
 * Draws a clockwise progress ring as a stroked arc that starts at the top of the view. The bounds
 * come from the view size and stroke width, and the sweep comes from progress and max, so any size
 * or stroke change must run updateBounds before the next draw.
 */
package com.beldanex.fans.biz.ipvideo

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import com.beldanex.kui.DensityUtils as DisplayUtils

class FansCircleProgressBar(context: Context?, attrs: AttributeSet?) : View(context, attrs) {
    private var progress = 0
    private var max = 100
    /**
     * Stays null until the first non-zero size or stroke change, and onDraw draws nothing while it
     * is null.
     */
    private var arcBounds: RectF? = null
    private var strokeWidth = DisplayUtils.dp2px(5f) // 圆环的宽度

    private var progressColor = Color.WHITE


    private val mProgressBarPaint: Paint by lazy {
        Paint()
    }


    init {
        mProgressBarPaint.isAntiAlias = true
        mProgressBarPaint.style = Paint.Style.STROKE
        mProgressBarPaint.strokeWidth = strokeWidth.toFloat()
        mProgressBarPaint.color = progressColor
    }

    fun updateBounds() {
        // Insetting by half the stroke keeps the whole stroke inside the view, because a stroke is
        // centred on the arc path.
        arcBounds = RectF(
            (strokeWidth / 2).toFloat(), (strokeWidth / 2).toFloat(),
            (width - strokeWidth / 2).toFloat(), (height - strokeWidth / 2).toFloat()
        )
    }

    override fun onDraw(canvas: Canvas) {

        arcBounds?.apply {
            // The integer math runs before the float conversion, so progress 25 with max 100 gives
            // 25 * 360 / 100 = 90 degrees.
            val progressSwipeAngle = (progress * 360 / max).toFloat()
            // An angle of -90 degrees starts the arc at twelve o'clock, and false draws an open
            // arc with no lines to the centre.
            canvas.drawArc(this, -90f, progressSwipeAngle, false, mProgressBarPaint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w != 0) {
            updateBounds()
        }
    }


    fun safeSetProgress(progress: Int) {
        // Calls from other threads are posted to the view's queue, so the change reaches the view
        // on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post { setProgress(progress) }
        } else {
            setProgress(progress)
        }
    }

    fun setProgress(progress: Int) {
        this.progress = progress
        invalidate()
    }

    fun setProgressColor(progressColor: Int) {
        this.progressColor = progressColor
        mProgressBarPaint.setColor(this.progressColor)
        invalidate()
    }

    fun setStockWidth(width: Int) {
        strokeWidth = width
        mProgressBarPaint.strokeWidth = strokeWidth.toFloat()
        updateBounds()
        invalidate()
    }

    fun setMax(max: Int) {
        this.max = max
    }
}
