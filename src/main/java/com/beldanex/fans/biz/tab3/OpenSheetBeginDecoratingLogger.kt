package com.beldanex.fans.biz.tab3

import com.beldanex.fans.util.logDebug

/**
 * No-argument callback that only writes one fixed debug line when invoked.
 */
object OpenSheetBeginDecoratingLogger : () -> Unit {
    override fun invoke() {
        logDebug("tab3_ornament", "MetaGalleryDecorator openSheetBeginDecorating")
    }
}
