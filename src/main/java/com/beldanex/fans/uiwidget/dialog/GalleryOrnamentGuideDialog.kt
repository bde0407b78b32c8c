/*
 * Shows a modal guide with a title, a description, a confirm button and a three-page swipeable
 * image pager whose row of dots PageProgressListener resizes as pages change. Callers set the text
 * fields or resource ids and the listeners, then show the dialog. bindViews takes the root view,
 * finds each child, fills text through bindText, and wires up the adapter and click handlers. The
 * listener setters return the dialog for chaining and also rebind any button already found, so
 * they work before or after bindViews. Each method first offers its call to PatchProxy when the
 * redirect is set, and uses that result if the proxy reports support.
 */
package com.beldanex.fans.uiwidget.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alipay.instantrun.ChangeQuickRedirect
import com.alipay.instantrun.PatchProxy
import com.alipay.instantrun.PatchProxyResult
import com.beldanex.fans.R
import com.beldanex.fans.basic.util.ViewUtils
import com.beldanex.fans.util.DimenUtil as DensityUtil

class GalleryOrnamentGuideDialog : FansDialog() {

    companion object {
        // Hot-patch redirect hook, assigned by the patch framework
        @JvmField
        var 支Asm: ChangeQuickRedirect? = null
    }

    @JvmField
    var contentLayout: LinearLayoutCompat? = null
    @JvmField
    var titleView: TextView? = null
    @JvmField
    var descView: TextView? = null
    @JvmField
    var introPager: ViewPager? = null
    @JvmField
    var closeButton: ImageView? = null
    @JvmField
    var confirmView: TextView? = null
    /**
     * Literal text takes priority over titleRes in bindText. Each Res field is used only while its
     * matching text is null and the id is above zero.
     */
    @JvmField
    var title: String? = null
    @JvmField
    var titleRes = 0
    @JvmField
    var description: String? = null
    @JvmField
    var descriptionRes = 0
    @JvmField
    var confirmText: String? = null
    @JvmField
    var confirmTextRes = 0
    /**
     * Kept so bindViews can attach a listener that was set before the views existed.
     */
    @JvmField
    var closeListener: View.OnClickListener? = null
    @JvmField
    var confirmListener: View.OnClickListener? = null

    override fun getLayoutId(): Int {
        return R.layout.gallery_guide_dialog
    }

    override fun onPreShow() {}

    override fun bindViews(view: View?) {
        // When the redirect is set and the proxy reports support, the proxy's handling replaces
        // this whole body.
        val redirect = 支Asm
        if (redirect != null && PatchProxy.proxy(arrayOf<Any?>(view), this, redirect, false, "10534",
                arrayOf<Class<*>?>(View::class.java), Void.TYPE).isSupported) {
            return
        }
        // Without a context the adapter cannot create its ImageViews, so the dialog closes itself
        // instead of binding.
        if (context == null) {
            dismiss()
            return
        }
        contentLayout = view!!.findViewById(R.id.gallery_guide_dialog_content)
        titleView = view.findViewById(R.id.gallery_guide_dialog_title)
        bindText(titleView, title, titleRes)
        descView = view.findViewById(R.id.gallery_guide_dialog_des)
        bindText(descView, description, descriptionRes)

        introPager = view.findViewById(R.id.gallery_guide_dialog_introduce)
        // One drawable per pager page. The list size becomes the adapter's page count and must
        // match the three progress views below, because PageProgressListener widens the view at
        // the selected page index.
        val guideImgs = listOf(
            R.drawable.gallery_ornament_guide_intro_one,
            R.drawable.gallery_ornament_guide_intro_two,
            R.drawable.gallery_ornament_guide_intro_three
        )
        val progressViews = arrayOf(
            view.findViewById<View>(R.id.gallery_ornament_tips_progress_1),
            view.findViewById(R.id.gallery_ornament_tips_progress_2),
            view.findViewById(R.id.gallery_ornament_tips_progress_3)
        )
        introPager?.adapter = GalleryOrnamentAdapter(context!!, guideImgs)
        // No starting widths are set here, so every dot keeps its layout width until a page
        // selection is reported.
        introPager?.addOnPageChangeListener(PageProgressListener(progressViews.toList()))

        closeButton = view.findViewById(R.id.user_agree_dialog_close)
        closeButton?.setOnClickListener(closeListener)
        confirmView = view.findViewById(R.id.gallery_guide_dialog_confirm)
        bindText(confirmView, confirmText, confirmTextRes)
        confirmView?.setOnClickListener(confirmListener)
        // Rounds the root view's corners to 12 dp, converted to pixels for the current display.
        ViewUtils.setRoundRadius(view, DensityUtil.dip2px(getContext(), 12.0f))
        if (dialog != null) {
            // Taps outside the dialog never dismiss it, which leaves the close and confirm buttons
            // as the exits.
            dialog!!.setCanceledOnTouchOutside(false)
        }
    }

    /**
     * Puts text on a view, preferring the string. The resource id is used only when the string is
     * null and the id is positive. Example: text null and textRes 0 leaves the view showing its
     * layout text. A null view is ignored.
     */
    fun bindText(view: TextView?, text: String?, textRes: Int) {
        if (支Asm != null && PatchProxy.proxy(arrayOf<Any?>(view, text, textRes), this, 支Asm, false, "10533",
                arrayOf<Class<*>?>(TextView::class.java, String::class.java, Int::class.javaPrimitiveType),
                Void.TYPE).isSupported) {
            return
        }
        if (view == null) {
            return
        }

        if (text != null) {
            view.text = text
        } else if (textRes > 0) {
            view.setText(textRes)
        }
    }

    /**
     * Stores the listener and, if bindViews has already found the close button, attaches it right
     * away. Returns this so calls can be chained.
     */
    fun setCloseListener(cancelListener: View.OnClickListener): GalleryOrnamentGuideDialog {
        val redirect = 支Asm
        if (redirect != null) {
            val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(cancelListener), this, redirect, false,
                "10535", arrayOf<Class<*>?>(View.OnClickListener::class.java), GalleryOrnamentGuideDialog::class.java)
            if (result.isSupported) {
                return result.result as GalleryOrnamentGuideDialog
            }
        }
        closeListener = cancelListener
        closeButton?.setOnClickListener(closeListener)
        return this
    }

    /**
     * Same pattern as setCloseListener, but for the confirm text view.
     */
    fun setConfirmListener(confirmListener: View.OnClickListener): GalleryOrnamentGuideDialog {
        val redirect = 支Asm
        if (redirect != null) {
            val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(confirmListener), this, redirect, false,
                "10536", arrayOf<Class<*>?>(View.OnClickListener::class.java), GalleryOrnamentGuideDialog::class.java)
            if (result.isSupported) {
                return result.result as GalleryOrnamentGuideDialog
            }
        }
        this.confirmListener = confirmListener
        confirmView?.setOnClickListener(confirmListener)
        return this
    }

    override fun onPostDismiss() {}

    /**
     * Each page is a plain ImageView built on demand, one per drawable id, in list order.
     */
    class GalleryOrnamentAdapter(@JvmField val context: Context, @JvmField val images: List<Int>) :
        PagerAdapter() {

        companion object {
            @JvmField
            var 支Asm: ChangeQuickRedirect? = null
        }

        override fun getCount(): Int {
            val redirect = 支Asm
            if (redirect != null) {
                val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(), this, redirect, false, "10539",
                    arrayOf<Class<*>?>(), Int::class.javaPrimitiveType)
                if (result.isSupported) {
                    return result.result as Int
                }
            }
            return images.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            val redirect = 支Asm
            if (redirect != null) {
                val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(view, `object`), this, redirect, false,
                    "10540", arrayOf<Class<*>?>(View::class.java, Any::class.java), Boolean::class.javaPrimitiveType)
                if (result.isSupported) {
                    return result.result as Boolean
                }
            }
            // instantiateItem returns the ImageView itself as the page key, so identity equality
            // matches a page to its key.
            return view == `object`
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            if (支Asm != null && PatchProxy.proxy(arrayOf<Any?>(container, position, `object`), this, 支Asm, false,
                    "10538", arrayOf<Class<*>?>(ViewGroup::class.java, Int::class.javaPrimitiveType, Any::class.java),
                    Void.TYPE).isSupported) {
                return
            }
            // The key is the view that instantiateItem added, so it can be cast back and removed
            // from the container.
            container.removeView(`object` as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            if (支Asm != null) {
                val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(container, position), this, 支Asm,
                    false, "10537", arrayOf<Class<*>?>(ViewGroup::class.java, Int::class.javaPrimitiveType),
                    Any::class.java)
                if (result.isSupported) {
                    return result.result
                }
            }
            val imageView = ImageView(context)
            // position runs from zero to getCount minus one, so it indexes images directly.
            imageView.setImageResource(images[position])
            container.addView(imageView)
            return imageView
        }
    }

}
