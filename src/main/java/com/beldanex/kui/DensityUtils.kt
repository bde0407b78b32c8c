/*
 * Dimension, colour and view helpers of the UI kit. Conversions use the system display metrics,
 * so they need no context.
 */
package com.beldanex.kui

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.ViewGroup
import android.widget.TextView

object DensityUtils {

    private val density: Float
        get() = Resources.getSystem().displayMetrics.density

    /** dp to px, rounded. */
    @JvmStatic
    fun dp(dp: Int): Int = (dp * density + 0.5f).toInt()

    @JvmStatic
    fun dpToPx(dp: Int): Int = dp(dp)

    @JvmStatic
    fun dip2px(dp: Int): Int = dp(dp)

    @JvmStatic
    fun dp2px(dp: Int): Int = dp(dp)

    @JvmStatic
    fun dp(dp: Float): Int = (dp * density + 0.5f).toInt()

    @JvmStatic
    fun dp2px(dp: Float): Int = dp(dp)

    @JvmStatic
    fun dpToPx(dp: Float): Int = dp(dp)

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Float = dp * context.resources.displayMetrics.density

    /** px to dp, rounded. */
    @JvmStatic
    fun px2dp(px: Int): Int = (px / density + 0.5f).toInt()

    @JvmStatic
    fun pxToDp(px: Int): Int = px2dp(px)

    /** The colour of a "#RRGGBB"/"#AARRGGBB" string, or null when it is empty or malformed. */
    @JvmStatic
    fun parseColor(color: String?): Int? {
        if (color.isNullOrEmpty()) {
            return null
        }
        return try {
            Color.parseColor(color)
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    @JvmStatic
    fun removeFromParent(view: View?) {
        (view?.parent as? ViewGroup)?.removeView(view)
    }

    /** The status bar's height from the system dimension, 0 when the system has none. */
    @JvmStatic
    fun statusBarHeight(): Int {
        val res = Resources.getSystem()
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }

    /** Makes a dialog's window frameless: a transparent background behind the content. */
    @JvmStatic
    fun setupWindow(window: Window?) {
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Cuts the view's text with an ellipsis at the end so it fits maxWidth px. False, leaving the
     * text as it is, when there is no view or the width is not positive yet.
     */
    @JvmStatic
    fun ellipsizeToWidth(textView: TextView?, maxWidth: Int): Boolean {
        if (textView == null || maxWidth <= 0) {
            return false
        }
        textView.text = TextUtils.ellipsize(textView.text ?: "", textView.paint, maxWidth.toFloat(), TextUtils.TruncateAt.END)
        return true
    }
}

/** This many dp in px, rounded. */
fun Int.dp(): Int = DensityUtils.dp(this)

/** Hides the view (no-op for null). */
fun View?.gone() {
    this?.visibility = View.GONE
}
