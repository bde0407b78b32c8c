/*
 * Handles an engine action by showing a toast on the main thread. The style comes from the
 * payload's "type" and the message from its "text".
 */
package com.beldanex.fans.engine.command

import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.beldanex.fans.util.ToastUtil2
import com.beldanex.fans.util.logDebug
import com.beldanex.siref.v3.ActionCallback
import com.beldanex.siref.v3.ActionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ToastCommand : ActionHandler {

    override fun handle(action: String, data: JSONObject, callback: ActionCallback) {
        logDebug("UnityEngineTag", "ToastCommand:$data")
        val toastType = data.getString("type")
        val toastContent = data.getString("text")
        if (TextUtils.equals("showToast", action)) {
            // Dispatchers.Main.immediate runs the toast inline when the caller is already on the
            // main thread, and otherwise posts it there.
            GlobalScope.launch(Dispatchers.Main.immediate) {
                // A type outside these four shows nothing, but success is still reported.
                when (toastType) {
                    "success" -> ToastUtil2.showSuccess(toastContent)
                    "error" -> ToastUtil2.showError(toastContent)
                    "warn" -> ToastUtil2.showWarn(toastContent)
                    "textonly" -> ToastUtil2.showTextOnly(toastContent)
                }
            }
            // Success with an empty object is sent right after launching, without waiting for the
            // toast, and only for the "showToast" action.
            callback.onSuccess(JSONObject())
        }
    }

}
