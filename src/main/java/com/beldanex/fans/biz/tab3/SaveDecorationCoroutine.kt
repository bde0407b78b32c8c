/*
 * Runs a decoration save as a suspend function in three phases. First, on the main thread, it
 * shows a loading dialog and asks the engine whether the room is already decorated. Next, on the
 * IO dispatcher, it fetches a thumbnail from the engine and stores it on the gallery. Last, on the
 * main thread, it dismisses the dialog and refreshes the description. Only then does it send a
 * result object to the engine script. An exception from any step skips every later step, including
 * the final engine message, so the coroutine's context must handle it.
 */
package com.beldanex.fans.biz.tab3

import com.alibaba.fastjson.JSONObject
import com.beldanex.fans.util.ToastUtil2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaveDecorationCoroutine(private val fragment: FansEngineFragment): suspend (CoroutineScope) -> Unit {

    /**
     * Each withContext call suspends until its block finishes, so the phases run strictly in
     * order.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.Main) {
            stepOne()
        }
        var responseMessage: Any? = null
        withContext(Dispatchers.IO) {
            responseMessage = stepTwo()
        }
        withContext(Dispatchers.Main) {
            stepThree()
        }

        val data = JSONObject()
        data["autoShareAfterDecoration"] = FeatureFlags.isAutoShareAfterDecoration()
        data["saveResponse"] = responseMessage
        fragment.invokeEngineScript(
            "NativeMessageManager",
            "OnSaveGalleryRoomDecoration",
            data.toString()
        )
    }

    private fun stepOne() {
        fragment.showLoadingDialog(fragment.requireContext(), true)
        // Defaults to true, so a missing reply or a non-Boolean "value" lets the save go ahead.
        var needDecorateData = true
        fragment.invokeLuaInvocation(
            "NativeMessageManager",
            "IsDecorated"
        )?.let {
            (it.get("value") as? Boolean?)?.let {
                needDecorateData = (!it)
            }
        }
        // Throws only when the flag is on and the engine answered true to IsDecorated. The loading
        // dialog shown above stays up, so whatever handles the exception has to dismiss it.
        if (FeatureFlags.isDecorationCheckEnabled() && !needDecorateData) {
            throw NetworkBusinessException(false, false, TippingResult.ERROR_DECORATE_SAME, "当前装修和之前完全一致，请重新布置")
        }
    }

    @Throws(Throwable::class)
    private fun stepTwo(): Any? {
        val jsonObject = fragment.invokeLuaInvocation(
            "NativeMessageManager",
            "GetLuaThumbnail"
        )


        val valueObject = jsonObject?.get("value")

        // A reply without "value" aborts the save before the thumbnail is touched.
        if (jsonObject == null || valueObject == null) {
            throw NetworkBusinessException(false, false, TippingResult.ERROR_DECORATE_SAVE_FAILED, "保存失败，请重新布置")
        }

        val metaGallery = fragment.metaGalleryDecorator.metaGallery
        // A non-string value becomes null here and is passed to setThumbnail as is.
        val base64 = jsonObject["value"] as? String
        metaGallery?.setThumbnail(base64)
        return null
    }

    private fun stepThree() {
        // On the success path, this dismisses the dialog that stepOne showed.
        fragment.dismissDialog()
        fragment.metaGalleryDecorator.refreshDescView()
        ToastUtil2.showToast("布置成功")
    }
}
