/*
 * Handles a tap on a gallery introduction element, chosen by its type string. "IDCard" sends the
 * current gallery's passport-card flag to the engine script. Any other type opens the introduction
 * editor with the current text. Nothing happens without a current gallery.
 */
package com.beldanex.fans.biz.tab3

import com.alibaba.fastjson.JSONObject
import com.beldanex.fans.basic.util.StringUtils
import model.TextValue

class IntroduceClickHandler(
    private val fragment: FansEngineFragment,
    private val decorator: MetaGalleryDecorator
) : Function1<String, Unit> {
    override fun invoke(type: String) {
        val store = fragment.galleryStore
        val gallery = store.gallery
        if (gallery == null) {
            return
        }
        // "IDCard" is checked first and returns early, so it never reaches the editor.
        if (StringUtils.isEqual(type, "IDCard")) {
            var idCard = JSONObject()
            idCard["showsPassportCard"] = gallery.showsPassportCard
            var json = idCard.toJSONString()
            fragment.invokeEngineScript("NativeMessageManager", "OnLoadGallery", json)
            return
        }
        // Only "title" selects the title; every other type, including unknown ones, falls back to
        // the introduction.
        var description: TextValue<String>? = when (type) {
            "title" -> {
                gallery.title
            }
            else -> {
                gallery.introduction
            }
        }
        // A null description or value is passed as an empty string.
        GalleryIntroduceActivity.start(decorator.context, type,
            description?.value ?: "", GalleryIntroduceCallback(gallery, fragment, decorator)
        )
    }
}
