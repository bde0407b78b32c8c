/*
 * Builds a dismissible guide bubble from an inflated layout with a title, a tips line and a left
 * icon. Taps anywhere on the bubble go to jumpListener, and taps on the close button go to
 * closeListener. The constructors inflate the layout into the view itself and cache its children.
 * setTitle and setTips only write text, while setBubbleType alone decides which children show and
 * how the title is sized. Because of that split, content and layout type can be set in either
 * order.
 */
package com.beldanex.fans.uiwidget.popup

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.beldanex.fans.R
import com.beldanex.fans.uiwidget.FansImageView

class IconTextButtonTipsPopupView : FrameLayout {

    constructor(context: Context) : super(context) {
        // With this as root, View.inflate returns this view, so the click listener inside apply
        // covers the whole bubble; the other constructors repeat this wiring.
        View.inflate(context, R.layout.view_icon_text_btn_guide, this).apply {
            setOnClickListener { v ->
                notifyJumpClick(this@IconTextButtonTipsPopupView, v)
            }
            titleView = this.findViewById(R.id.tv_title)
            tipsView = this.findViewById(R.id.tips)
            iconView = this.findViewById(R.id.iconLeft)
            // The close button is optional in the layout, and its tap is routed to closeListener
            // only.
            val closeButton: View? = this.findViewById(R.id.close)
            closeButton?.setOnClickListener { v ->
                notifyCloseClick(this@IconTextButtonTipsPopupView, v)
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.view_icon_text_btn_guide, this).apply {
            setOnClickListener { v ->
                notifyJumpClick(this@IconTextButtonTipsPopupView, v)
            }
            titleView = this.findViewById(R.id.tv_title)
            tipsView = this.findViewById(R.id.tips)
            iconView = this.findViewById(R.id.iconLeft)
            val closeButton: View? = this.findViewById(R.id.close)
            closeButton?.setOnClickListener { v ->
                notifyCloseClick(this@IconTextButtonTipsPopupView, v)
            }
        }
    }

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.view_icon_text_btn_guide, this).apply {
            setOnClickListener { v ->
                notifyJumpClick(this@IconTextButtonTipsPopupView, v)
            }
            titleView = this.findViewById(R.id.tv_title)
            tipsView = this.findViewById(R.id.tips)
            iconView = this.findViewById(R.id.iconLeft)
            val closeButton: View? = this.findViewById(R.id.close)
            closeButton?.setOnClickListener { v ->
                notifyCloseClick(this@IconTextButtonTipsPopupView, v)
            }
        }
    }

    /**
     * These are declared after the constructors, but their null initializers run before each
     * constructor body, so the cached lookups survive.
     */
    private var tipsView: TextView? = null
    private var iconView: FansImageView? = null
    private var titleView: TextView? = null
    var jumpListener: OnClickListener? = null
    var closeListener: OnClickListener? = null
    fun getTitle(): String? {
        return title
    }

    fun setTitle(title: String?) {
        this.title = title
        titleView?.setText(this.title)
    }

    private var title: String? = null


    fun getTips(): String? {
        return tips
    }

    fun setTips(tips: String?) {
        this.tips = tips
        // This sets text only; whether the tips line is visible is left to setBubbleType.
        tipsView?.setText(this.tips)
    }

    private var tips: String? = null


    fun getIconUrl(): String? {
        return iconUrl
    }

    fun setIconUrl(iconUrl: String?) {
        this.iconUrl = iconUrl
        // A null or empty URL shows a flat grey placeholder rather than loading anything.
        if (this.iconUrl.isNullOrEmpty()) {
            val drawable = ColorDrawable()
            drawable.color = ContextCompat.getColor(context, R.color.fans_image_default_grey)
            iconView?.setImageDrawable(drawable)
        } else {
            iconView?.setImageUrl(this.iconUrl)
        }
    }

    private var iconUrl: String? = null
    fun getBubbleType(): String? {
        return bubbleType
    }

    fun setBubbleType(bubbleType: String?) {
        this.bubbleType = bubbleType
        when (this.bubbleType) {
            "TEXT" -> {
                //icon、描述不显示, title可以两行
                iconView?.visibility = GONE
                tipsView?.visibility = GONE
                titleView?.maxLines = 2//多行
                titleView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            }
            "MIX_A" -> {
                //icon显示、描述不显示
                iconView?.visibility = VISIBLE
                tipsView?.visibility = GONE
                titleView?.maxLines = 2//多行
                titleView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            }
            "MIX_B" -> {
                //icon显示、描述显示, title和描述单行
                iconView?.visibility = VISIBLE
                tipsView?.visibility = VISIBLE
                titleView?.maxLines = 1//单行
                // Bold is set only here and never cleared, so switching from MIX_B to TEXT or
                // MIX_A keeps a bold title.
                titleView?.typeface = Typeface.DEFAULT_BOLD//加粗
                tipsView?.maxLines = 1//单行
                titleView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
                tipsView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            }
        }
    }

    private var bubbleType: String? = null


    companion object {
        @JvmStatic
        fun notifyJumpClick(view: IconTextButtonTipsPopupView, clickedView: View) {
            view.jumpListener?.onClick(view)
        }

        @JvmStatic
        fun notifyCloseClick(view: IconTextButtonTipsPopupView, clickedView: View) {
            view.closeListener?.onClick(view)
        }
    }
}
