/*
 * Drives the bulletin strip of a GalleryMainCoverLayout. It hands the view its messages, fades the
 * strip in on the first message, and fades it out on close or hide. The fade-out update detaches
 * the view and sets layout.bulletinView to null once alpha reaches zero. Both update handlers
 * dereference that field with !!, so it must stay set while an animation runs. Each method first
 * checks 支Asm and PatchProxy, and returns early when the proxy reports the call as handled.
 */
package com.beldanex.fans.biz.tab3

import android.animation.ValueAnimator
import com.alipay.instantrun.ChangeQuickRedirect
import com.alipay.instantrun.PatchProxy
import com.beldanex.kui.DensityUtils as ViewUtils

class BulletinViewCallback(private val messages: List<String>, private val layout: GalleryMainCoverLayout) : BulletinView.BulletinListener {

    override fun onFirstMessage() {
        val redirect = 支Asm
        if (redirect != null && PatchProxy.proxy(arrayOf<Any?>(), this, redirect, false, "4156", arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            return
        }
        // Fade the bulletin in
        ValueAnimator().apply {
            addUpdateListener { animator -> onShowAnimationUpdate(layout, animator) }
            duration = 300L
            setFloatValues(0f, 1f)
            start()
        }
    }

    /**
     * Returns a copy of the list given at construction, or the proxy's result when the
     * proxy reports the call as supported.
     */
    override fun loadMessages(): List<String> {
        val patchRedirect = 支Asm
        return if (patchRedirect != null) {
            val patchProxyResult = PatchProxy.proxy(arrayOf<Any?>(), this, patchRedirect, false, "4154", arrayOf<Class<*>>(), List::class.java)
            if (patchProxyResult.isSupported) {
                return patchProxyResult.result as List<String>
            } else {
                messages.toList()
            }
        } else {
            messages.toList()
        }
    }

    override fun onClose() {
        val redirect = 支Asm
        if (redirect != null && PatchProxy.proxy(arrayOf<Any?>(), this, redirect, false, "4157", arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            return
        }
        // Closing reuses the hide path, so a close and a hide look the same on screen.
        onHide()
    }

    override fun onHide() {
        val redirect = 支Asm
        if (redirect != null && PatchProxy.proxy(arrayOf<Any?>(), this, redirect, false, "4155", arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            return
        }
        // Fade the bulletin out; it is removed once fully transparent
        ValueAnimator().apply {
            addUpdateListener { animator -> onHideAnimationUpdate(layout, animator) }
            duration = 300L
            setFloatValues(1f, 0f)
            start()
        }
    }

    /**
     * Tip events are ignored.
     */
    override fun onTipShown(s: String?) {}

    companion object {
        @JvmField
        var 支Asm: ChangeQuickRedirect? = null

        @JvmStatic
        fun onHideAnimationUpdate(layout: GalleryMainCoverLayout, animator: ValueAnimator) {
            val redirect = 支Asm
            if (redirect != null && PatchProxy.proxy(arrayOf<Any?>(layout, animator), null, redirect, true, "4158", arrayOf<Class<*>>(GalleryMainCoverLayout::class.java, ValueAnimator::class.java), Void.TYPE).isSupported) {
                return
            }
            layout.bulletinView!!.apply { alpha = animator.animatedValue as Float }
            // Removal is tied to the view's actual alpha rather than the animation fraction. After
            // removal the layout field is null, so a later frame of the same animator would fail
            // on the !! above.
            if (layout.bulletinView!!.alpha == 0f) {
                ViewUtils.removeFromParent(layout.bulletinView)
                layout.bulletinView = null
            }
        }

        @JvmStatic
        fun onShowAnimationUpdate(layout: GalleryMainCoverLayout, animator: ValueAnimator) {
            val redirect = 支Asm
            if (redirect != null && PatchProxy.proxy(arrayOf<Any?>(layout, animator), null, redirect, true, "4159", arrayOf<Class<*>>(GalleryMainCoverLayout::class.java, ValueAnimator::class.java), Void.TYPE).isSupported) {
                return
            }
            layout.bulletinView!!.apply { alpha = animator.animatedValue as Float }
        }
    }
}
