/*
 * Linear bar that builds one item view per Menu from that menu's own layout, fills an optional
 * tvLabel and imgIcon, and tags the view with its Menu. setList stores the menus and rebuilds all
 * children on the main thread, posting the rebuild when called from another thread. Lookup and
 * removal match views by that tag; the id-based variants first resolve the id in menus.
 */
package com.beldanex.kui

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.alipay.mobile.beehive.photo.wrapper.ImageHelper
import com.beldanex.fans.R
import com.beldanex.fans.remas.util.ThreadUtils
import com.bumptech.glide.Glide
import debug.DebugFlags

/**
 * @description：menu bar can support custom menu
 */
class MenuBar : LinearLayoutCompat {

    /**
     * The icon is applied from iconRes, then drawable, then imageUrl, each later one replacing the
     * earlier. drawable also serves as placeholder and error image for the URL load.
     */
    class Menu(var id: String, var layoutRes: Int, var iconRes: Int) {
        var title: String? = null
        var imageUrl: String? = null
        var drawable: Drawable? = null
    }

    var onMenuClickListener: OnMenuClickListener? = null

    /**
     * Pixel value despite the name: it is read with getDimension, defaults to 10 and is truncated.
     */
    var midGapDp: Int = 0

    interface OnMenuClickListener  {
        fun onMenuClick(menu: Menu)
    }

    var menus: List<Menu>? = null

    private fun findMenu(id: String): Menu? {
        return menus?.find { it.id == id }
    }

    private fun initItemView(menu: Menu, first: Boolean = false) {
        // Inflated against this parent without attaching, so the root gets this layout's
        // LayoutParams, which the cast below relies on.
        val v = LayoutInflater.from(context).inflate(menu.layoutRes, this , false)
        val tvLabel = v?.findViewById<TextView?>(R.id.tvLabel)
        val imgIcon = v?.findViewById<ImageView?>(R.id.imgIcon)
        // A null or empty title hides the label rather than showing blank text.
        if(TextUtils.isEmpty(menu.title)){
            tvLabel?.visibility = View.GONE
        }else{
            tvLabel?.text = menu.title
        }

        if (menu.iconRes > 0 && imgIcon != null) {
            imgIcon.setImageResource(menu.iconRes)
        }
        if (menu.drawable != null && imgIcon != null) {
            imgIcon.setImageDrawable(menu.drawable)
        }

        if (!menu.imageUrl.isNullOrEmpty()) {
            if (DebugFlags.flag.isEnabled()) {
                if (imgIcon != null) {
                    Glide.with(imgIcon.context).load(menu.imageUrl)
                        .error(menu.drawable)
                        .placeholder(menu.drawable)
                        .into(imgIcon)
                }
            } else {
                ImageHelper.load(imgIcon, menu.imageUrl, menu.drawable, 0, 0)
            }
        }

        v.tag = menu
        v.setOnClickListener{
            // Clicks are disabled before dispatch and turned back on a second later by
            // ShakeProofRunnable, so a quick double tap fires onMenuClick once.
            v.isClickable = false
            if (it.tag != null && it.tag is Menu) {
                onMenuClickListener?.onMenuClick(it.tag as Menu)
            }
            v.postDelayed(ShakeProofRunnable(v), 1000)
        }
        val params = v.layoutParams as LayoutParams
        // The first item gets no gap; later items get midGapDp on top when vertical, or on the
        // left otherwise.
        if (!first) {
            if (orientation == VERTICAL) {
                params.topMargin = this.midGapDp
            } else {
                params.leftMargin = this.midGapDp
            }
        }
        addView(v, params)
    }

    private fun populateMenus() {
        // Rebuilding from scratch means repeated setList calls never duplicate items.
        removeAllViews()
        var first = true
        menus?.forEach {
            initItemView(it, first)
            first = false
        }
    }

    fun setList(menus: List<Menu>): MenuBar {
        this.menus = menus
        // View changes must run on the main thread, so off it the rebuild is posted.
        if (ThreadUtils.isMainThread()) {
            populateMenus()
        } else {
            post{
                populateMenus()
            }
        }
        return this
    }

    fun getItemView(menu: Menu): View? {
        // Matches by the Menu set as tag; Menu does not override equals, so only the same instance
        // matches.
        return findViewWithTag(menu)
    }

    fun getItemView(id: String): View? {
        val menu = findMenu(id)
        if (menu != null) {
            return getItemView(menu)
        }
        return null
    }

    fun removeMenu(menu: Menu) {
        val view = findViewWithTag<View>(menu)
        if (view != null) {
            removeView(view)
        }
    }

    /**
     * Removes only the item view; the menu stays in menus, so findMenu still resolves it.
     */
    fun removeView(id: String) {
        val menu = findMenu(id)
        if (menu != null) {
            removeMenu(menu)
        }
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
        // Without attributes, midGapDp stays 0.
        if (attr != null) {
            val typedArray = context.obtainStyledAttributes(attr, R.styleable.FansMenuBar)
            this.midGapDp = typedArray.getDimension(0, 10.0f).toInt()
            typedArray.recycle()
        }
    }
}
