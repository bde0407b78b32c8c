/*
 * A popup banner that shows tip text, an optional left icon and a close button. Each constructor
 * inflates view_icon_text_guide into the view and caches the three child views. The property
 * setters and methods then act only on those cached children, and do nothing if a child was not
 * found. Taps on the close button go through dispatchCloseClick to closeListener.
 */
package com.beldanex.fans.uiwidget.popup

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.beldanex.fans.R
import com.beldanex.kui.DensityUtils as DisplayUtils
import com.beldanex.fans.uiwidget.FansImageView

class IconTextTipsPopupView : FrameLayout {
    private var tipsView: TextView? = null
    private var iconView: FansImageView? = null
    private var closeView: View? = null

    /**
     * Gets the popup itself as its argument, not the close button, because dispatchCloseClick
     * forwards `view`.
     */
    var closeListener: View.OnClickListener? = null

    /**
     * The `= null` initializer sets the backing field directly without calling the setter. Tip
     * text appears only after a later assignment.
     */
    var tips: String? = null
        set(value) {
            field = value
            tipsView?.text = value
        }

    /**
     * This property and iconResourceId drive the same iconView, so whichever is assigned last
     * decides the image and visibility. For example, setting a resource id and then iconUrl = ""
     * hides the icon.
     */
    var iconUrl: String? = null
        set(value) {
            field = value
            if (value.isNullOrEmpty()) {
                iconView?.visibility = GONE
            } else {
                iconView?.setImageUrl(value)
                iconView?.visibility = VISIBLE
            }
        }
    /**
     * A null value hides the icon but leaves the last image set on it.
     */
    var iconResourceId: Int? = null
        set(value) {
            field = value
            if (value != null) {
                iconView?.setImageResource(value)
                iconView?.visibility = VISIBLE
            } else {
                iconView?.visibility = GONE
            }
        }

    constructor(context: Context) : super(context) {
        val root = inflate(context, R.layout.view_icon_text_guide, this)

        tipsView = root.findViewById(R.id.tips)
        iconView = root.findViewById(R.id.iconLeft)
        closeView = root.findViewById(R.id.close)

        // The listener is attached once, so closeListener can be assigned or replaced at any time
        // and is read on each click.
        closeView?.setOnClickListener {
            dispatchCloseClick(this, it)
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val root = inflate(context, R.layout.view_icon_text_guide, this)

        tipsView = root.findViewById(R.id.tips)
        iconView = root.findViewById(R.id.iconLeft)
        closeView = root.findViewById(R.id.close)

        closeView?.setOnClickListener {
            dispatchCloseClick(this, it)
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
        : super(context, attrs, defStyleAttr) {
        val root = inflate(context, R.layout.view_icon_text_guide, this)

        tipsView = root.findViewById(R.id.tips)
        iconView = root.findViewById(R.id.iconLeft)
        closeView = root.findViewById(R.id.close)

        closeView?.setOnClickListener {
            dispatchCloseClick(this, it)
        }
    }

    private fun dispatchCloseClick(view: IconTextTipsPopupView, v: View) {
        closeListener?.onClick(view)
    }

    fun setCloseButtonVisibility(visibility: Boolean) {
        closeView?.visibility = if (visibility) {
            VISIBLE
        } else {
            GONE
        }
    }

    /**
     * Sizes are in dp and converted with DisplayUtils.dpToPx. If the icon has no layout params
     * yet, the call has no effect. Assigning the params back makes the view lay itself out again.
     */
    fun setIconSize(widthDpSize: Float, heightDpSize: Float) {
        iconView?.apply {
            val layoutParams = this.layoutParams
            layoutParams?.let {
                it.width = DisplayUtils.dpToPx(widthDpSize)
                it.height = DisplayUtils.dpToPx(heightDpSize)
                iconView?.layoutParams = layoutParams
            }
        }
    }
}
