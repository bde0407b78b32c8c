/*
 * A text view that forces its compound drawables (the icons on each side of the text) to a square
 * size read from layout attributes, or to the per-side sizes held in its fields. The constructor
 * reads the sizes and resizes whatever icons the layout already supplied. setDrawableAround later
 * loads icons from resource ids and applies the same sizes.
 */
package com.beldanex.kui

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.beldanex.fans.R

class ResizeIconButton : AppCompatTextView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        attrs?.let {
            // Indices into the FansIconTextView styleable: 0 is the base size, 1 bottom, 2 left, 3
            // right and 4 top. Each side falls back to the base size, so base 24dp with only a
            // 32dp top gives 24/32/24/24. Without attrs every size stays 0.
            val a: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.FansIconTextView)
            baseIconSize = a.getDimension(0, 0f).toInt()
            leftIconSize = a.getDimension(2, baseIconSize.toFloat()).toInt()
            topIconSize = a.getDimension(4, baseIconSize.toFloat()).toInt()
            rightIconSize = a.getDimension(3, baseIconSize.toFloat()).toInt()
            bottomIconSize = a.getDimension(1, baseIconSize.toFloat()).toInt()
            a.recycle()
        }
        // The bounds are changed on the existing drawables, then set again so the text view lays
        // them out with the new bounds.
        val drawables = compoundDrawables
        applyIconSize(drawables[0], leftIconSize)
        applyIconSize(drawables[1], topIconSize)
        applyIconSize(drawables[2], rightIconSize)
        applyIconSize(drawables[3], bottomIconSize)
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
    }

    /**
     * Gives the drawable square bounds of iconSize. A size of 0 or less leaves its current bounds
     * untouched, and a null drawable is skipped.
     */
    fun applyIconSize(drawable: Drawable?, iconSize: Int) {
        if (iconSize > 0) {
            drawable?.setBounds(0, 0, iconSize, iconSize)
        }
    }

    var baseIconSize = 0
    var leftIconSize = 0
    var topIconSize = 0
    var rightIconSize = 0
    var bottomIconSize = 0

    /**
     * Takes drawable resource ids per side; an id of 0 or below clears that side. Each loaded icon
     * gets the matching side size with no zero check, so a side size of 0 gives empty bounds.
     */
    fun setDrawableAround(left: Int, top: Int, right: Int, bottom: Int) {
        var leftDrawable = if (left > 0) resources.getDrawable(left) else null
        if (leftDrawable != null) {
            leftDrawable.setBounds(0, 0, leftIconSize, leftIconSize)
        }
        var topDrawable = if (top > 0) resources.getDrawable(top) else null
        if (topDrawable != null) {
            topDrawable.setBounds(0, 0, topIconSize, topIconSize)
        }
        var rightDrawable = if (right > 0) resources.getDrawable(right) else null
        if (rightDrawable != null) {
            rightDrawable.setBounds(0, 0, rightIconSize, rightIconSize)
        }
        var bottomDrawable = if (bottom > 0) resources.getDrawable(bottom) else null
        if (bottomDrawable != null) {
            bottomDrawable.setBounds(0, 0, bottomIconSize, bottomIconSize)
        }
        setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, bottomDrawable)
    }
}
