/*
 * Posted by PedestalLookClickListener, it makes the given view clickable again and so ends that
 * listener's debounce. A supported PatchProxy call skips this step.
 */
package com.beldanex.fans.biz.tab3

import android.view.View
import com.alipay.instantrun.ChangeQuickRedirect
import com.alipay.instantrun.PatchProxy

class PedestalLookResetRunnable(private val view: View) : Runnable {

    override fun run() {
        val redirect = 支Asm
        if (redirect != null && PatchProxy.proxy(arrayOf<Any?>(), this, redirect, false, "4117", arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            return
        }
        view.isClickable = true
    }

    companion object {
        @JvmField
        var 支Asm: ChangeQuickRedirect? = null
    }
}
