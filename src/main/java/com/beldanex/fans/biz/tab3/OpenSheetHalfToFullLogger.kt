package com.beldanex.fans.biz.tab3

import com.beldanex.fans.util.logDebug

/**
 * Callback that writes one fixed debug line and always answers false.
 */
object OpenSheetHalfToFullLogger : () -> Boolean {
    override fun invoke(): Boolean {
        logDebug("tab3_ornament", "MetaGalleryDecorator openSheetHalfToFull")
        return false
    }
}
