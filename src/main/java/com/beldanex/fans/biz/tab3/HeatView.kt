/*
 * A constraint layout that builds its children in code: a fire icon pinned to the left, the heat
 * text to its right and a small lock icon after the text, all centred vertically. Callers set the
 * label and a numeric heat value together through setHeatContent; the value's sign picks a red or
 * blue fire background, and setLock shows or hides the lock icon. The last value and lock state
 * are kept in fields, so getHeatCount and isLock return what was last set rather than reading the
 * views.
 */
package com.beldanex.fans.biz.tab3

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.beldanex.fans.R
import com.beldanex.fans.uiwidget.FansImageView
import com.beldanex.kui.DensityUtils

class HeatView : ConstraintLayout {

    /**
     * Last value passed to setHeatCount; setHeatContent takes the text and the count as separate
     * arguments, so this need not agree with the displayed label.
     */
    private var heatCount: Int = 0
    private var locked: Boolean = false

    /**
     * Created during field initialization, before any constructor body runs, so both constructor
     * bodies can configure it directly.
     */
    private val heatIcon = FansImageView(context)
    private val heatText: TextView
    private var lockIcon: View?

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The one- and two-argument constructors delegate here, so this body builds the views on every
     * path except the four-argument constructor, which repeats the same steps; a layout change has
     * to be made in both.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // A 17×20 dp icon anchored to the parent's left edge and centred vertically by pinning its
        // top and bottom to the parent.
        LayoutParams(
            DensityUtils.dp2px(17),
            DensityUtils.dp2px(20)
        ).also {
            heatIcon.id = R.id.galleryHeatIcon
            heatIcon.background = resources.getDrawable(R.drawable.ic_gallery_hot_fire, null)
            it.leftToLeft = LayoutParams.PARENT_ID
            it.topToTop = LayoutParams.PARENT_ID
            it.bottomToBottom = LayoutParams.PARENT_ID
            addView(heatIcon, it)
        }

        heatText = TextView(context)
        LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        ).also {
            heatText.id = R.id.galleryHeat
            heatText.setTextColor(Color.WHITE)
            heatText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            it.leftMargin = DensityUtils.dp2px(7)
            it.rightMargin = DensityUtils.dp2px(2)
            // The text is chained to the icon through the icon's id, so that id must stay set; the
            // margins leave 7 dp after the icon and 2 dp before the lock.
            it.leftToRight = R.id.galleryHeatIcon
            it.topToTop = LayoutParams.PARENT_ID
            it.bottomToBottom = LayoutParams.PARENT_ID
            addView(heatText, it)
        }
        lockIcon = View(context)
        LayoutParams(
            DensityUtils.dp2px(10),
            DensityUtils.dp2px(13)
        ).also {
            lockIcon!!.id = R.id.galleryHeatLock
            lockIcon!!.background = resources.getDrawable(R.drawable.gallery_hot_lock_icon, null)
            it.leftMargin = DensityUtils.dp2px(4)
            // Placed after the text by id with a 4 dp gap; because the text is wrap_content, the
            // lock shifts as the label's width changes.
            it.leftToRight = R.id.galleryHeat
            it.topToTop = LayoutParams.PARENT_ID
            it.bottomToBottom = LayoutParams.PARENT_ID
            addView(lockIcon, it)
        }
        // Hidden by default so a fresh view looks unlocked, matching locked = false.
        lockIcon?.visibility = View.GONE
    }

    /**
     * Builds the same child layout as the three-argument constructor, additionally passing
     * defStyleRes to the superclass.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutParams(
            DensityUtils.dp2px(17),
            DensityUtils.dp2px(20)
        ).also {
            heatIcon.id = R.id.galleryHeatIcon
            heatIcon.background = resources.getDrawable(R.drawable.ic_gallery_hot_fire, null)
            it.leftToLeft = LayoutParams.PARENT_ID
            it.topToTop = LayoutParams.PARENT_ID
            it.bottomToBottom = LayoutParams.PARENT_ID
            addView(heatIcon, it)
        }

        heatText = TextView(context)
        LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        ).also {
            heatText.id = R.id.galleryHeat
            heatText.setTextColor(Color.WHITE)
            heatText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            it.leftMargin = DensityUtils.dp2px(7)
            it.rightMargin = DensityUtils.dp2px(2)
            it.leftToRight = R.id.galleryHeatIcon
            it.topToTop = LayoutParams.PARENT_ID
            it.bottomToBottom = LayoutParams.PARENT_ID
            addView(heatText, it)
        }
        lockIcon = View(context)
        LayoutParams(
            DensityUtils.dp2px(10),
            DensityUtils.dp2px(13)
        ).also {
            lockIcon!!.id = R.id.galleryHeatLock
            lockIcon!!.background = resources.getDrawable(R.drawable.gallery_hot_lock_icon, null)
            it.leftMargin = DensityUtils.dp2px(4)
            it.leftToRight = R.id.galleryHeat
            it.topToTop = LayoutParams.PARENT_ID
            it.bottomToBottom = LayoutParams.PARENT_ID
            addView(lockIcon, it)
        }
        lockIcon?.visibility = View.GONE
    }

    fun getHeatCount(): Int = heatCount

    fun isLock(): Boolean = locked

    /**
     * The icon colour follows heatValue, not the text, so a label and a value with different signs
     * are shown as given.
     */
    fun setHeatContent(heatStr: String, heatValue: Int) {
        heatText?.text = heatStr
        setHeatCount(heatValue)
    }

    /**
     * Non-negative values, including 0, use the red fire drawable and negatives use the blue one;
     * for example 12 gives ic_gallery_hot_fire and -3 gives ic_gallery_blue_fire.
     */
    fun setHeatCount(value: Int) {
        heatIcon?.setBackgroundResource(
            if (value >= 0) {
                R.drawable.ic_gallery_hot_fire
            } else {
                R.drawable.ic_gallery_blue_fire
            }
        )
        heatCount = value
    }

    fun setHeatIcon(url: String) {
        heatIcon?.setImageUrl(url)
    }

    /**
     * GONE rather than INVISIBLE frees the lock's space, so when unlocked the view is only as wide
     * as the icon and text.
     */
    fun setLock(value: Boolean) {
        if (value) {
            lockIcon?.visibility = View.VISIBLE
        } else {
            lockIcon?.visibility = View.GONE
        }
        locked = value
    }
}
