/*
 * Floating tag button whose label, layout and tap target all come from a nested link passed to
 * setMiniUrl. setMiniUrl reads the label and type out of the inner link, swaps in that type's
 * layout through createTypeView, wires the tap action in initView and records exposure. attach
 * places the view on the host's decor view and turns on the label marquee one second later. The
 * marquee only affects a label that initView has already bound.
 */
package com.beldanex.fans.uiwidget

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.beldanex.fans.R
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.basic.util.ViewUtils
import com.beldanex.fans.pagerouter.PageRouteManager
import com.beldanex.fans.util.logDebug
import com.beldanex.kui.DensityUtils
import com.beldanex.fans.foundation.logger.SpmTracker

class FansCollectibleTagButton(context: Context) : FrameLayout(context) {
    private var labelView: TextView? = null
    /**
     * The setter also pushes the text into the current label view, if one is bound.
     */
    private var title: String? = null
        set(value) {
            labelView?.text = value
            field = value
        }
    private var contentView: View? = null
    /**
     * Compared against the TYPE_ constants to choose the layout and the click and exposure
     * tracking.
     */
    private var type: String = ""
    private var jumpUrl: String? = null

    fun attach(host: Activity, marginRect: Rect? = null, gravity: Int? = null) {
        val root = host.window?.decorView
        if (root is FrameLayout) {
            val lp = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            lp.gravity = gravity ?: (Gravity.LEFT or Gravity.BOTTOM)
            lp.leftMargin = marginRect?.left ?: DensityUtils.dpToPx(12)
            lp.topMargin = marginRect?.top ?: 0
            lp.rightMargin = marginRect?.right ?: 0
            // The defaults put the view at the bottom-left, 12dp from the left and 50dp above the
            // bottom. A non-null Rect supplies all four margins instead.
            lp.bottomMargin = marginRect?.bottom ?: DensityUtils.dpToPx(50)
            root.addView(this, lp)
        }

        // enableMarquee only touches labelView, so it has an effect only if setMiniUrl bound a
        // label within this second.
        postDelayed({
            enableMarquee(this)
        }, 1000)
    }

    fun setMiniUrl(value: String?, type: String?) : Boolean {
        if (value.isNullOrEmpty()) return false
        this.jumpUrl = value
        logDebug("FansCollectibleTagButton", "jumpUrl: ${this.jumpUrl}")

        // The link must carry a url query parameter, which is itself a link carrying skuName.
        // getQueryParameter decodes each value, and if either is missing the method returns false
        // before any view is built.
        val miniUrl = Uri.parse(value).getQueryParameter("url") ?: return false
        val encodedMiniUrl = Uri.parse(miniUrl)
        title = encodedMiniUrl.getQueryParameter("skuName") ?: return false

        // A non-empty type argument wins. Otherwise the inner link's type parameter is used, or an
        // empty string, which falls to the default layout and gets no tracking.
        this.type = if (type.isNullOrEmpty()) encodedMiniUrl.getQueryParameter("type") ?: "" else type

        // Removing the old content first keeps a single tag layout when setMiniUrl is called
        // again.
        contentView?.run { removeView(this) }
        contentView= createTypeView(this.type)
        addView(contentView)
        initView()

        reportExposure()

        return true
    }

    fun createTypeView(type: String): View {
        when (type) {
            TYPE_SKU -> return inflate(context, R.layout.view_fans_collectible_tag_btn, null)
            TYPE_SERIES -> return inflate(context, R.layout.view_fans_collectible_tag_series, null)
            TYPE_AI -> return inflate(context, R.layout.view_fans_collectible_tag_ai_btn, null)
            // Reuses the AI layout but shows the avatar icon with no background or padding, 42dp
            // wide. At density 3, 42*3+0.5 = 126.5 truncates to 126 pixels.
            TYPE_AVATAR -> {
                val tagView = inflate(context, R.layout.view_fans_collectible_tag_ai_btn, null)
                val img = tagView.findViewById<ImageView>(R.id.img)
                img.setImageResource(R.drawable.icon_ai_avatar)
                img.background = null
                img.setPadding(0, 0, 0, 0)
                val layoutParams = img.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.width = (42 * AppContextHolder.getContext().resources.displayMetrics.density + 0.5).toInt()
                img.layoutParams = layoutParams
                return tagView
            }
            // SKU and AR share a layout, and any unknown type gets the AI layout.
            TYPE_AR -> return inflate(context, R.layout.view_fans_collectible_tag_btn, null)
            else -> return inflate(context, R.layout.view_fans_collectible_tag_ai_btn, null)
        }
    }

    fun initView() {
        if (contentView == null) return
        labelView = contentView?.findViewById(R.id.tvLabel)
        labelView?.text = title
        // Every layout from createTypeView must contain viewAction, because it is dereferenced
        // without a null check.
        val viewAction: View = contentView!!.findViewById(R.id.viewAction)
        // Clicks are blocked for a second after each click.
        viewAction.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                viewAction.isClickable = false
                jumpUrl?.run{
                    // Only SKU and AI taps are tracked, but navigation happens for every type as
                    // long as jumpUrl is set.
                    if (this@FansCollectibleTagButton.type == TYPE_SKU) {
                        SpmTracker.click(this@FansCollectibleTagButton, "a2811.b63778.c322483.d350129")
                    } else if (this@FansCollectibleTagButton.type == TYPE_AI) {
                        SpmTracker.click(this@FansCollectibleTagButton, "a2811.b63778.c322480.d350126")
                    }

                    val activity = ViewUtils.getActivity(v)
                    val uri = Uri.parse(this)
                    PageRouteManager.gotoPage(activity, uri)

                    // Except for the transparentweb path, the host activity is finished half a
                    // second after routing, so the new page replaces it.
                    if (uri.path != "/transparentweb") {
                        v?.postDelayed({
                            activity?.run { if (!isFinishing) finish() }
                        }, 500)
                    }
                }
                viewAction.postDelayed({
                    viewAction.isClickable = true
                }, 1000)
            }
        })
    }

    fun reportExposure() {
        // This mirrors the click tracking: only SKU and AI tags report exposure, each with two
        // ids.
        if (type == TYPE_SKU) {
            SpmTracker.expose(this, "a2811.b63778.c322483")
            SpmTracker.expose(this, "a2811.b63778.c322483.d350129")
        } else if (type == TYPE_AI) {
            SpmTracker.expose(this, "a2811.b63778.c322480")
            SpmTracker.expose(this, "a2811.b63778.c322480.d350126")
        }
    }

    companion object {
        const val TYPE_SKU = "TYPE_SKU"
        const val TYPE_SERIES = "TYPE_SERIES"
        const val TYPE_AI = "TYPE_AI"
        const val TYPE_AVATAR = "TYPE_AVATAR"
        const val TYPE_AR = "TYPE_AR"

        @JvmStatic
        fun enableMarquee(button: FansCollectibleTagButton) {
            button.labelView?.ellipsize = TextUtils.TruncateAt.MARQUEE
            // A limit of -1 repeats the marquee indefinitely.
            button.labelView?.marqueeRepeatLimit = -1
        }
    }
}
