/*
 * Loads the title and introduction by gallery id, stores them on the current gallery, then sends
 * both values to the engine script as one JSON string.
 */
package com.beldanex.fans.biz.tab3

import com.alibaba.fastjson.JSONObject
import com.beldanex.fans.biz.tab3.dal.RepositoryFactory

class GalleryLoadAction(private val fragment: FansEngineFragment) : Function0<Unit> {
    override fun invoke() {
        var galleryContent =
            RepositoryFactory.Companion.repository.loadGalleryTexts(fragment.galleryId)
        // With no current gallery, these assignments are skipped and both JSON fields are null.
        fragment.galleryStore.gallery?.title = galleryContent.first
        fragment.galleryStore.gallery?.introduction = galleryContent.second
        val json = JSONObject()
        json["title"] = fragment.galleryStore.gallery?.title?.value
        json["introduction"] = fragment.galleryStore.gallery?.introduction?.value
        fragment.invokeEngineScript("NativeMessageManager", "OnLoadGallery", json.toJSONString())

    }
}
