/*
 * Detaches the generator's state and result observers from their data holders, so the cancelled
 * generation stops reacting to later updates.
 */
package com.beldanex.fans.biz.pag

import com.alipay.instantrun.ChangeQuickRedirect
import com.alipay.instantrun.PatchProxy

class VideoGeneratorCancel(private val generator: VideoGenerator) {
    fun run() {
        if (changeQuickRedirect != null && PatchProxy.proxy(emptyArray<Any>(), this, changeQuickRedirect, false, "3325", arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            return
        }
        // Each removal uses the observer fetched from this same generator, so it matches that
        // generator's own instance.
        VideoGenerator.getStateData(generator).removeObserver(VideoGenerator.getStateObserver(generator))
        VideoGenerator.getResultData(generator).removeObserver(VideoGenerator.getResultObserver(generator))
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
