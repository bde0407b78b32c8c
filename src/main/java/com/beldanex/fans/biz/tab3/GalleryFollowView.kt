/*
 * A text-style follow button whose colours, background and label are driven entirely by isFollow.
 * All three constructors apply the same setup: centred 14dp text, no font padding, 8dp horizontal
 * padding, and the view hidden. Setting isFollow to false is the only path that makes the button
 * visible. Setting it to true restyles the button but leaves its visibility untouched, so a button
 * that was never shown stays hidden.
 */
package com.beldanex.fans.biz.tab3

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.beldanex.fans.R
import com.beldanex.kui.DensityUtils

class GalleryFollowView : AppCompatTextView {
    /**
     * The setter restyles the view on every assignment, even when the value does not change.
     */
    var isFollow: Boolean = false
        set(value) {
            field = value
            if (value) {
                setTextColor(Color.WHITE)
                setBackgroundResource(R.drawable.gallery_tab3_followed_shape)
                setText("已关注")
            } else {
                // Only the not-followed branch reveals the view.
                visibility = View.VISIBLE
                setTextColor(Color.parseColor("#524630"))
                setBackgroundResource(R.drawable.fans_login_trigger_shape)
                setText("关注")
            }

        }

    constructor(context: Context) : super(context) {
        gravity = Gravity.CENTER_VERTICAL
        includeFontPadding = false
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        // The vertical padding already on the view is kept, and only the left and right sides are
        // set to 8dp.
        setPadding(DensityUtils.dp2px(8), paddingTop, DensityUtils.dp2px(8), paddingBottom)
        //默认隐藏
        visibility = View.GONE
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        gravity = Gravity.CENTER_VERTICAL
        includeFontPadding = false
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        setPadding(DensityUtils.dp2px(8), paddingTop, DensityUtils.dp2px(8), paddingBottom)
        //默认隐藏
        visibility = View.GONE
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        gravity = Gravity.CENTER_VERTICAL
        includeFontPadding = false
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        setPadding(DensityUtils.dp2px(8), paddingTop, DensityUtils.dp2px(8), paddingBottom)
        //默认隐藏
        visibility = View.GONE
    }
}
