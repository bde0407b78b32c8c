/*
 * Shows a line of tip text with a close control, and every constructor inflates gallery_info_tips
 * into this view. Setting tips stores the string and pushes it to the TextView. A tap on the close
 * control is forwarded to closeListener.
 */
package com.beldanex.fans.biz.tab3

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.beldanex.fans.R

class GalleryTipsView : FrameLayout {

    private var tipsView: TextView? = null
    var tips: String? = null
        set(value) {
            field = value
            tipsView?.text = value
        }

    /**
     * Read at the time of each tap, so it can be assigned or replaced after construction; a null
     * listener makes the tap do nothing.
     */
    var closeListener: View.OnClickListener? = null

    constructor(context: Context) : super(context) {
        val view: View = View.inflate(context, R.layout.gallery_info_tips, this)
        tipsView = view.findViewById(R.id.tips)
        // Inside this lambda, this is the GalleryTipsView, so the listener receives the whole tips
        // view rather than the close button.
        view.findViewById<View>(R.id.close)?.setOnClickListener {
            closeListener?.onClick(this)
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val view: View = View.inflate(context, R.layout.gallery_info_tips, this)
        tipsView = view.findViewById(R.id.tips)
        view.findViewById<View>(R.id.close)?.setOnClickListener {
            closeListener?.onClick(this)
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val view: View = View.inflate(context, R.layout.gallery_info_tips, this)
        tipsView = view.findViewById(R.id.tips)
        view.findViewById<View>(R.id.close)?.setOnClickListener {
            closeListener?.onClick(this)
        }
    }
}
