/*
 * Applies a submitted gallery title or introduction. It stores the value on the gallery, sends the
 * stored value to the engine script and refreshes the decorator's description view. When extra
 * text is supplied, it also shows a one-button notice dialog.
 */
package com.beldanex.fans.biz.tab3

import android.content.Context
import com.alibaba.fastjson.JSONObject
import com.beldanex.fans.basic.util.StringUtils
import com.beldanex.fans.uiwidget.dialog.FansDialog
import com.beldanex.fans.uiwidget.dialog.FansSingleBtnDialog
import model.TextValue

class GalleryIntroduceCallback(private val gallery: MetaGallery, private val fragment: FansEngineFragment, private val decorator: MetaGalleryDecorator): GalleryIntroduceActivity.IntroduceCallback {

    override fun onSubmit(type: String, ensured: TextValue<String>, content: String?, subContent: String?) {
        val data = JSONObject()
        // Any type other than "title" is treated as an introduction.
        if (StringUtils.isEqual("title", type)) {
            gallery.title = ensured
            val titleV: TextValue<String>? = gallery.title
            // Reads the value back through the getter so the engine receives what the gallery
            // actually stored. A null title gives a null field.
            data["title"] = titleV?.getValue()
        } else {
            gallery.introduction = ensured
            val introV: TextValue<String>? = gallery.introduction
            data["introduction"] = introV?.getValue()
        }
        // The payload carries only the field that was just edited.
        fragment.invokeEngineScript("NativeMessageManager","OnLoadGallery",data.toJSONString())
        decorator.refreshDescView()
        // Shows the dialog if either text is non-empty, and a null text is shown as an empty
        // string. For example, content "a" with subContent null shows "a" over an empty subtext.
        if (!content.isNullOrEmpty() || !subContent.isNullOrEmpty()) {
            val dialog: FansSingleBtnDialog = GalleryIntroduceCallback.createSingleBtnDialog(fragment.requireContext(), "GalleryIntroduce", true)
            dialog.setContent(content ?: "").setSubContent(subContent ?: "").setButtonText("知道了").setButtonClickListener {
                dialog.dismiss()
            }.showDialog()
        }
    }

    companion object {
        /**
         * Builds through FansDialog.Builder and casts the result to FansSingleBtnDialog, relying
         * on the builder returning the requested class. The tag is the same whatever scene is
         * passed.
         */
        private fun createSingleBtnDialog(context: Context?, scene: String?, canceledOnTouchOutside: Boolean): FansSingleBtnDialog {
            return FansDialog.Builder(
                FansSingleBtnDialog::class.java,
                context
            ).setScene(scene).setTag("GalleryIntroduce").setCanceledOnTouchOutside(
                canceledOnTouchOutside
            ).build() as FansSingleBtnDialog
        }
    }
}
