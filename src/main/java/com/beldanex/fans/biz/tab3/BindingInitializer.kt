/*
 * Supplies, as a no-argument function, the view binding for a GalleryMainCoverLayout. The binding
 * is built by GalleryMainCoverBinding.bind on that same layout.
 */
package com.beldanex.fans.biz.tab3

import com.alipay.instantrun.ChangeQuickRedirect
import com.alipay.instantrun.PatchProxy
import databinding.GalleryMainCoverBinding

class BindingInitializer(private val layout: GalleryMainCoverLayout) : () -> GalleryMainCoverBinding {

    override fun invoke(): GalleryMainCoverBinding {
        val patchRedirect = 支Asm
        // Both paths without a supported redirect end in the same bind call. Only a supported
        // proxy result replaces it, and that result is cast to the binding type.
        return if (patchRedirect != null) {
            val patchProxyResult = PatchProxy.proxy(arrayOf<Any?>(), this, patchRedirect, false, "4108", arrayOf<Class<*>>(), GalleryMainCoverBinding::class.java)
            if (patchProxyResult.isSupported) {
                return patchProxyResult.result as GalleryMainCoverBinding
            } else {
                GalleryMainCoverBinding.bind(layout)
            }
        } else {
            GalleryMainCoverBinding.bind(layout)
        }
    }

    companion object {
        @JvmField
        var 支Asm: ChangeQuickRedirect? = null
    }
}
