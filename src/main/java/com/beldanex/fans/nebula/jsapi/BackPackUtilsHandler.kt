/*
 * Runs a JS-bridge request as an ordered list of backpack actions, parsed from the event
 * parameters and executed one at a time by consume. Each step is launched on the main dispatcher
 * and calls consume for the next index only after its own work, so for closeSelf the chain waits
 * until the transparent web view activity reports ON_DESTROY. The event and bridge context pass
 * unchanged through every step.
 */
package com.beldanex.fans.nebula.jsapi

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alibaba.fastjson.JSON
import com.alipay.mobile.h5container.api.H5BridgeContext
import com.alipay.mobile.h5container.api.H5Event
import com.beldanex.fans.basic.ActivityStackManager
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.biz.main.BackPackGate
import com.beldanex.fans.nebula.JsApiHandler
import com.beldanex.fans.pagerouter.PageRouteManager
import com.beldanex.fans.uicontroller.gallery.TransparentWebViewActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BackPackUtilsHandler : JsApiHandler {
    companion object

    // Runs the actions one after another, starting at index
    fun consume(
        event: H5Event,
        context: H5BridgeContext?,
        actions: List<BackPackAction>,
        index: Int
    ) {
        // The recursion ends once index passes the last action and answers success.
        if (index >= actions.size) {
            JsApiResponder.sendSuccess(context, "")
            return
        }
        val action = actions[index]
        // Each recursive step launches its own coroutine on Main, where activities can be opened,
        // finished and observed.
        CoroutineScope(Dispatchers.Main).launch {
            // A type matching no branch answers fail and does not advance, so the remaining
            // actions are skipped.
            when (action.type) {
                "openPage" -> {
                    if (action.content.isNullOrEmpty()) {
                        // Missing content answers fail and stops the chain before any later
                        // action.
                        JsApiResponder.fail(context)
                    } else {
                        val uri = Uri.parse(action.content)
                        PageRouteManager.gotoPage(ActivityStackManager.getInstance().topActivity, uri)
                        consume(event, context, actions, index + 1)
                    }
                }
                "closeSelf" -> {
                    val topActivity = ActivityStackManager.getInstance().topActivity
                    // Only a TransparentWebViewActivity is finished; any other top activity stays
                    // open.
                    if (topActivity is TransparentWebViewActivity) {
                        // Continue with the next action once the activity is gone
                        topActivity.lifecycle.addObserver(object : LifecycleEventObserver {
                            override fun onStateChanged(
                                source: LifecycleOwner,
                                lifecycleEvent: Lifecycle.Event
                            ) {
                                if (lifecycleEvent == Lifecycle.Event.ON_DESTROY) {
                                    consume(event, context, actions, index + 1)
                                }
                            }
                        })
                        // The observer is registered before finishing so the ON_DESTROY event is
                        // not missed.
                        topActivity.finish()
                    } else {
                        // Whether or not the gate takes the event, the chain moves on to the next
                        // action.
                        if (BackPackGate.canHandle(event)) {
                            BackPackGate.handle(event)
                            consume(event, context, actions, index + 1)
                        } else {
                            consume(event, context, actions, index + 1)
                        }
                    }
                }
                "useProp" -> {
                    // The prop is serialized so it can ride as a string extra on an in-process
                    // broadcast.
                    val jsonString = JSON.toJSONString(action.prop)
                    val intent = Intent("backPackUtils")
                    intent.putExtra("prop", jsonString)
                    LocalBroadcastManager.getInstance(AppContextHolder.context)
                        .sendBroadcast(intent)
                    consume(event, context, actions, index + 1)
                }
                else -> JsApiResponder.fail(context)
            }
        }
    }

    override fun handleEvent(event: H5Event?, context: H5BridgeContext?): Boolean {
        try {
            // A null event throws here and lands in the catch, which answers fail.
            val bean = JSON.parseObject(event!!.param.toJSONString(), BackPackBean::class.java)
            bean.actions?.let {
                consume(event, context, it, 0)
            } ?: JsApiResponder.fail(context)
        } catch (ex: Throwable) {
            JsApiResponder.fail(context)
        }
        // Always returns true, including after a failure.
        return true
    }
}
