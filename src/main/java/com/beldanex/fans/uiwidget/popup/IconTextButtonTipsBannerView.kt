/*
 * Builds a dismissible banner from an inflated layout with a title, an optional tips line, a left
 * icon and a jump button. Taps anywhere on the banner go to jumpListener, and taps on the close
 * button go to closeListener. Each constructor inflates the layout into the view itself and caches
 * its children, and each setter stores its value and writes it into those views. Some setters
 * change style or visibility in one direction only, so the final look depends on which values were
 * set and in what order.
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

class IconTextButtonTipsBannerView : FrameLayout {

    constructor(context: Context) : super(context) {
        // With this as root, View.inflate attaches the layout and returns this view, so the click
        // listener set inside apply covers the whole banner; the other two constructors repeat the
        // same wiring.
        View.inflate(context, R.layout.view_icon_text_btn_banner, this).apply {
            setOnClickListener { v ->
                notifyJumpClick(this@IconTextButtonTipsBannerView, v)
            }
            titleView = this.findViewById(R.id.tv_title)
            tipsView = this.findViewById(R.id.tips)
            iconView = this.findViewById(R.id.iconLeft)
            jumpButton = this.findViewById(R.id.tv_jump)
            // The close button is looked up as nullable and wired only if the layout contains it.
            val closeButton: View? = this.findViewById(R.id.close)
            closeButton?.setOnClickListener { v ->
                notifyCloseClick(this@IconTextButtonTipsBannerView, v)
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.view_icon_text_btn_banner, this).apply {
            setOnClickListener { v ->
                notifyJumpClick(this@IconTextButtonTipsBannerView, v)
            }
            titleView = this.findViewById(R.id.tv_title)
            tipsView = this.findViewById(R.id.tips)
            iconView = this.findViewById(R.id.iconLeft)
            jumpButton = this.findViewById(R.id.tv_jump)
            val closeButton: View? = this.findViewById(R.id.close)
            closeButton?.setOnClickListener { v ->
                notifyCloseClick(this@IconTextButtonTipsBannerView, v)
            }
        }
    }

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.view_icon_text_btn_banner, this).apply {
            setOnClickListener { v ->
                notifyJumpClick(this@IconTextButtonTipsBannerView, v)
            }
            titleView = this.findViewById(R.id.tv_title)
            tipsView = this.findViewById(R.id.tips)
            iconView = this.findViewById(R.id.iconLeft)
            jumpButton = this.findViewById(R.id.tv_jump)
            val closeButton: View? = this.findViewById(R.id.close)
            closeButton?.setOnClickListener { v ->
                notifyCloseClick(this@IconTextButtonTipsBannerView, v)
            }
        }
    }

    /**
     * These fields are declared after the constructors, but Kotlin runs their null initializers
     * before each constructor body, so the lookups assigned there are kept.
     */
    private var jumpButton: TextView? = null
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
        // Non-empty tips give a title at 16dp in bold over tips at 12dp. Empty or null tips hide
        // the tips view and let the title wrap to two lines at 14dp. Neither branch undoes the
        // other, so after an empty call a later non-empty call leaves the tips view hidden and the
        // title still limited to two lines.
        if (!tips.isNullOrEmpty()) {
            tipsView?.setText(this.tips)
            titleView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            titleView?.typeface = Typeface.DEFAULT_BOLD//加粗
            tipsView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        } else {
            tipsView?.visibility = GONE
            titleView?.maxLines = 2//多行
            titleView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        }
    }

    private var tips: String? = null


    fun getIconUrl(): String? {
        return iconUrl
    }

    fun setIconUrl(iconUrl: String?) {
        this.iconUrl = iconUrl
        // A null or empty URL shows a flat grey placeholder instead; otherwise the URL is handed
        // to FansImageView.
        if (this.iconUrl.isNullOrEmpty()) {
            val drawable = ColorDrawable()
            drawable.color = ContextCompat.getColor(context, R.color.fans_image_default_grey)
            iconView?.setImageDrawable(drawable)
        } else {
            iconView?.setImageUrl(this.iconUrl)
        }
    }

    private var iconUrl: String? = null


    fun getBtnLabel(): String? {
        return btnLabel
    }

    fun setBtnLabel(btnLabel: String?) {
        this.btnLabel = btnLabel
        // A null or empty label leaves the button's previous text in place. Example: "GoNowPlease"
        // is shown as "GoNo", while getBtnLabel still returns "GoNowPlease".
        if (!btnLabel.isNullOrEmpty()) {
            // only the shown label is cut to 4 characters, the stored value stays whole
            var label: String = btnLabel
            if (label.length > 4) {
                label = label.substring(0, 4)
            }
            jumpButton?.setText(label)
        }
    }

    private var btnLabel: String? = null


    fun getBtnUrl(): String? {
        return btnUrl
    }

    fun setBtnUrl(btnUrl: String?) {
        this.btnUrl = btnUrl
        // This only hides the button, and a non-empty URL never shows it again. The URL is only
        // stored, and acting on it is left to jumpListener.
        if (this.btnUrl.isNullOrEmpty()) {
            jumpButton?.visibility = GONE
        }
    }

    private var btnUrl: String? = null


    companion object {
        @JvmStatic
        fun notifyJumpClick(view: IconTextButtonTipsBannerView, clickedView: View) {
            view.jumpListener?.onClick(view)
        }

        @JvmStatic
        fun notifyCloseClick(view: IconTextButtonTipsBannerView, clickedView: View) {
            view.closeListener?.onClick(view)
        }
    }
}
