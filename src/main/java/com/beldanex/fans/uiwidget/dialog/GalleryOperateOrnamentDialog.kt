/*
 * Shows a bottom-anchored, full-width dialog saying that a named ornament is in use, with reclaim,
 * go and cancel actions. The name, the go-button visibility and the three listeners are stored in
 * fields first and applied to the views when bindViews runs. The listener setters also update an
 * already bound view and return the dialog for chaining. The name and visibility setters only
 * store their values, so they take effect only if called before bindViews. Each method except
 * setVisibility and the empty lifecycle hooks first lets PatchProxy handle the call through the
 * 支Asm redirect.
 */
package com.beldanex.fans.uiwidget.dialog

import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.alipay.instantrun.ChangeQuickRedirect
import com.alipay.instantrun.PatchProxy
import com.beldanex.fans.R

class GalleryOperateOrnamentDialog : FansDialog() {

    /**
     * These view references stay null until bindViews runs, so setters called earlier only record
     * their listener in the fields below.
     */
    private var infoTextView: TextView? = null
    private var reclaimView: View? = null
    private var goTextView: TextView? = null
    private var cancelTextView: TextView? = null
    private var cancelListener: View.OnClickListener? = null
    private var reclaimListener: View.OnClickListener? = null
    private var goListener: View.OnClickListener? = null
    /**
     * 装扮的名称
     */
    private var ornamentName: String? = ""
    /**
     * Applied to both the go button and the margin line; the default 0 equals View.VISIBLE.
     */
    private var visibility: Int = 0

    override fun getLayoutId(): Int {
        // The layout must contain every view id that bindViews looks up.
        return R.layout.gallery_ornament_popup_layout
    }

    override fun bindViews(view: View?) {
        // A supported proxy replaces the whole binding, and none of the views or listeners below
        // are set up.
        if (支Asm != null) {
            val proxy = PatchProxy.proxy(
                    arrayOf<Any?>(view),
                    this,
                    支Asm,
                    false,
                    "10529",
                    arrayOf<Class<*>>(View::class.java),
                    Void.TYPE
            )
            if (proxy.isSupported) {
                return
            }
        }

        // Full-width window without padding, anchored to the bottom of the screen
        dialog?.window.apply {
            // Each apply returns its receiver, so the steps below all edit the same attributes
            // object; if there is no window, every step becomes a no-op through the safe calls.
            this?.decorView?.setPadding(0, 0, 0, 0)
        }?.attributes.apply {
            // -1 is MATCH_PARENT, which makes the window span the full width.
            this?.width = WindowManager.LayoutParams.MATCH_PARENT
        }.apply {
            // -2 is WRAP_CONTENT, so the height follows the layout's content.
            this?.height = WindowManager.LayoutParams.WRAP_CONTENT
        }.apply {
            this?.gravity = Gravity.BOTTOM
        }.apply {
            // The edited attributes take effect only once they are written back to the window.
            dialog?.window?.setAttributes(this)
        }

        isCancelable = true

        infoTextView = view?.findViewById(R.id.gallery_ornament_popup_info_tv)
        // The name is read only here, so setOrnamentName after binding does not change the shown
        // text.
        infoTextView?.text = "${ornamentName}正在使用中"
        reclaimView = view?.findViewById(R.id.gallery_ornament_popup_reclaim_ll)
        reclaimView?.setOnClickListener(reclaimListener)
        goTextView = view?.findViewById(R.id.gallery_ornament_popup_go_tv)
        goTextView?.setOnClickListener(goListener)
        // The go button and the margin line share one value, so they always show or hide together.
        goTextView?.visibility = visibility;
        view?.findViewById<View>(R.id.gallery_ornament_popup_margin_line)?.visibility = visibility;
        cancelTextView = view?.findViewById(R.id.gallery_ornament_popup_cancel_tv)
        cancelTextView?.setOnClickListener(cancelListener)
    }

    override fun onDialogStart() {
    }

    override fun onDialogStop() {
    }

    /**
     * Stores the listener for bindViews and, if the view already exists, attaches it right away;
     * returns this for chaining.
     */
    fun setCancelListener(cancelListener: View.OnClickListener): GalleryOperateOrnamentDialog {
        if (支Asm != null) {
            val proxy = PatchProxy.proxy(
                    arrayOf<Any?>(cancelListener),
                    this,
                    支Asm,
                    false,
                    "10530",
                    arrayOf<Class<*>>(View.OnClickListener::class.java),
                    GalleryOperateOrnamentDialog::class.java
            )
            if (proxy.isSupported) {
                return proxy.result as GalleryOperateOrnamentDialog
            }
        }

        this.cancelListener = cancelListener
        cancelTextView?.setOnClickListener(cancelListener)
        return this
    }

    fun setReclaimListener(reclaimListener: View.OnClickListener): GalleryOperateOrnamentDialog {
        if (支Asm != null) {
            val proxy = PatchProxy.proxy(
                    arrayOf<Any?>(reclaimListener),
                    this,
                    支Asm,
                    false,
                    "10531",
                    arrayOf<Class<*>>(View.OnClickListener::class.java),
                    GalleryOperateOrnamentDialog::class.java
            )
            if (proxy.isSupported) {
                return proxy.result as GalleryOperateOrnamentDialog
            }
        }

        this.reclaimListener = reclaimListener
        reclaimView?.setOnClickListener(reclaimListener)
        return this
    }

    fun setGoListener(goListener: View.OnClickListener): GalleryOperateOrnamentDialog {
        if (支Asm != null) {
            val proxy = PatchProxy.proxy(
                    arrayOf<Any?>(goListener),
                    this,
                    支Asm,
                    false,
                    "10532",
                    arrayOf<Class<*>>(View.OnClickListener::class.java),
                    GalleryOperateOrnamentDialog::class.java
            )
            if (proxy.isSupported) {
                return proxy.result as GalleryOperateOrnamentDialog
            }
        }

        this.goListener = goListener
        goTextView?.setOnClickListener(goListener)
        return this
    }

    /**
     * Only records the name; it must precede bindViews to appear in the info text.
     */
    fun setOrnamentName(name: String) {
        if (支Asm != null) {
            val proxy = PatchProxy.proxy(
                    arrayOf<Any?>(name),
                    this,
                    支Asm,
                    false,
                    "10528",
                    arrayOf<Class<*>>(String::class.java),
                    Void.TYPE
            )
            if (proxy.isSupported) {
                return
            }
        }

        this.ornamentName = name
    }

    /**
     * Stored for bindViews only; calling it after binding leaves the go button and margin line
     * unchanged.
     */
    fun setVisibility(visibility: Int) {
        this.visibility = visibility
    }

    companion object {
        // Hot-patch redirect, set by the instant-run patch framework
        @JvmField
        var 支Asm: ChangeQuickRedirect? = null
    }
}
