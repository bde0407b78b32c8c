/*
 * Shows one non-cancelable loading dialog on the top activity for the showLoading action and
 * dismisses it for hideLoading. The dialog is held in a field so that both the hide action and a
 * destroy observer on the owning activity can dismiss it and clear the reference.
 */
package com.beldanex.fans.engine.command

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.alibaba.fastjson.JSONObject
import com.beldanex.fans.basic.ActivityStackManager
import com.beldanex.fans.basic.FansUnityBaseActivity
import com.beldanex.fans.util.logDebug
import com.beldanex.kui.LoadingDialog
import com.beldanex.siref.v3.ActionCallback
import com.beldanex.siref.v3.ActionHandler

class LoadingCommand : ActionHandler {

    var loadingDialog: LoadingDialog? = null

    override fun handle(action: String, data: JSONObject, callback: ActionCallback) {
        when (action) {
            "showLoading" -> {
                // At most one dialog exists at a time: a repeated showLoading returns here without
                // calling the callback.
                if (loadingDialog != null) return
                val activity = ActivityStackManager.getInstance().getTopActivity()
                // Only activities of this type get a dialog; for any other top activity nothing is
                // shown, but success is still reported.
                if (activity is FansUnityBaseActivity<*>) {
                    val dialog = LoadingDialog(activity)
                    loadingDialog = dialog
                    loadingDialog?.setCancelable(false)
                    loadingDialog?.build()?.show()

                    // Dismisses the dialog and clears the field if its activity is destroyed
                    // before hideLoading arrives.
                    activity.lifecycle.addObserver(object : LifecycleEventObserver {
                        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                            when (event) {
                                Lifecycle.Event.ON_DESTROY -> {
                                    logDebug("UnityEngineTag", "progress set null")
                                    if (loadingDialog === dialog) {
                                        dialog.dismiss()
                                        loadingDialog = null
                                    }
                                }
                                else -> {
                                }
                            }
                        }
                    })
                }

                callback.onSuccess(JSONObject())
            }
            "hideLoading" -> {
                logDebug("UnityEngineTag", "progress set null")
                // With no dialog showing this does nothing, and success is still reported.
                loadingDialog?.dismiss()
                loadingDialog = null

                callback.onSuccess(JSONObject())
            }
        }
    }
}
