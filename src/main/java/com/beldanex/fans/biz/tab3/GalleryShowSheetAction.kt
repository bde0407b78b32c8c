/*
 * Opens the decoration sheet. It queries the engine's place status with an empty payload, shows
 * the sheet, makes sure the gallery is loaded and sets the cover view's mode to 2.
 */
package com.beldanex.fans.biz.tab3

import com.alibaba.fastjson.JSONObject

class GalleryShowSheetAction(private val decorator: MetaGalleryDecorator, private val fragment: FansEngineFragment): () -> Unit {
    override fun invoke() {
        decorator.getLuaOrnamentInvocation().invoke(
            "NativeMessageManager",
            "GetPlaceStatus",
            JSONObject()
        )
        fragment.peekSheet.show()
        fragment.metaGalleryDecorator.ensureGalleryLoaded()
        fragment.mainCoverView.mode = 2
    }
}
