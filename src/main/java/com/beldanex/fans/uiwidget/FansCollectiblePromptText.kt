/*
 * Floating prompt text that shows at most two lines. Longer text is cut and ends in a highlighted
 * two-character toggle that switches between the cut and the full text. Setting title stores the
 * full text and waits for one layout pass before calling updateEllipsis, which fills collapsedText
 * and spannableText. After that, each tap runs onToggleClick, which swaps between those two texts.
 * attach places the view over the host activity's decor view.
 */
package com.beldanex.fans.uiwidget

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView
import com.beldanex.fans.R
import com.beldanex.kui.DensityUtils

class FansCollectiblePromptText(context: Context) : FrameLayout(context) {
    /**
     * This is true while the full text is shown, and only onToggleClick flips it.
     */
    private var expanded = false
    private var fullText = ""
    /**
     * It stays empty until updateEllipsis truncates the text, and onToggleClick does nothing while
     * it is empty, so taps on short text change nothing.
     */
    private var collapsedText = ""
    private var spannableText = SpannableStringBuilder()
    private val highlightSpan = ForegroundColorSpan(Color.parseColor("#FCE2B9"))
    private var textView: TextView? = null
        set(value) {
            field = value
            field?.run {
                text = title
                setOnClickListener { onToggleClick(this@FansCollectiblePromptText, it) }
            }
        }
    var title: String? = null
        set(value) {
            // A null title keeps the previous fullText instead of clearing it.
            if (value != null) {
                fullText = value
            }
            textView?.text = fullText
            // Line count is only known after layout, so shorten the text then.
            textView?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    updateEllipsis()
                    // The listener removes itself, so the shortening runs once per title
                    // assignment.
                    textView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                }
            })
            field = value
        }
    private val horizontalMargin = DensityUtils.dpToPx(8)
    private val maxLines = 2

    init {
        View.inflate(context, R.layout.view_fans_collectible_prompt_tv, this)
        textView = findViewById(R.id.tv_prompt)
    }

    fun attach(host: Activity, marginRect: Rect? = null, gravity: Int? = null) {
        val root = host.window?.decorView
        if (root is FrameLayout) {
            val lp = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // With no arguments the view sits at the bottom-left, 8dp from the sides and 100dp
            // above the bottom. A non-null Rect supplies all four margins instead.
            lp.gravity = gravity ?: (Gravity.LEFT or Gravity.BOTTOM)
            lp.leftMargin = marginRect?.left ?: horizontalMargin
            lp.topMargin = marginRect?.top ?: 0
            lp.rightMargin = marginRect?.right ?: horizontalMargin
            lp.bottomMargin = marginRect?.bottom ?: DensityUtils.dpToPx(100)
            root.addView(this, lp)
        }
    }

    // Beyond maxLines the text is cut and gets a highlighted "展开" toggle; the full text gets "收起".
    fun updateEllipsis() {
        if ((textView?.lineCount ?: 0) > maxLines) {
            // The cut text gets two lines of width minus textSize*2 pixels, which leaves room for
            // the label. For example, a width of 300 and a textSize of 40 give 300*2-80 = 520
            // pixels.
            val ellipsizeWidth = (textView?.width ?: 0) * maxLines - (textView?.textSize ?: 0f) * 2
            val ellipsizeText = TextUtils.ellipsize(fullText, textView?.paint, ellipsizeWidth, TextUtils.TruncateAt.END)
            // fullText gets the collapse label, so the expanded state also ends in a two-character
            // toggle.
            fullText += "收起"

            collapsedText = ellipsizeText.toString() + "展开"
            expanded = false
            spannableText.clear()
            spannableText.append(collapsedText)
            val end = spannableText.length
            // Both labels are two characters long, so the highlighted range is the last two
            // characters.
            val start = end - 2
            spannableText.setSpan(highlightSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            textView?.text = spannableText
        } else {
            collapsedText = ""
            expanded = false
            textView?.text = fullText
        }
    }

    companion object {
        @JvmStatic
        fun onToggleClick(textView: FansCollectiblePromptText, view: View) {
            if (!TextUtils.isEmpty(textView.collapsedText)) {
                textView.spannableText.clear()

                val end: Int
                if (textView.expanded) {
                    textView.spannableText.append(textView.collapsedText)
                    end = textView.spannableText.length
                    textView.expanded = false
                } else {
                    textView.spannableText.append(textView.fullText)
                    end = textView.spannableText.length
                    textView.expanded = true
                }

                // This highlights the trailing two-character label of whichever text was just
                // appended. The clear() above also dropped the previous span.
                val start = end - 2
                textView.spannableText.setSpan(
                    textView.highlightSpan,
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )
                textView.textView?.text = textView.spannableText
            }
        }
    }
}
