/*
 * Serves the getCaprManifest and getPrefetchData JS API actions by passing them to a
 * NighthawkBridge and answering the page through JsApiResponder. handleEvent first filters events,
 * and anything not handled falls through to the base plugin. A bridge result of code 0 with a JSON
 * string payload is answered as success, and every other result as failure. For the index page,
 * the manifest version is also stored in NighthawkManager and can be shown as debug info.
 */
package com.beldanex.fans.nighthawk

import android.app.Activity
import com.alibaba.fastjson.JSON
import com.alipay.mobile.h5container.api.H5BridgeContext
import com.alipay.mobile.h5container.api.H5Event
import com.alipay.mobile.h5container.api.H5EventFilter
import com.alipay.mobile.h5container.api.H5SimplePlugin
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.basic.util.BuildUtil
import com.beldanex.fans.basic.util.PageNameUtil
import com.beldanex.fans.nebula.jsapi.JsApiResponder
import com.beldanex.fans.util.H5DebugInfo
import com.beldanex.fans.util.H5OnlineManager
import com.beldanex.gaia.nighthawk.bridge.NighthawkBridge
import com.beldanex.fans.foundation.storage.KvStorage

class NighthawkJsHandler : H5SimplePlugin() {

    private val nighthawkBridge = NighthawkBridge()

    companion object {
        // onPrepare and handleEvent both use this list. An action added here is registered and
        // passes the check in handleEvent, but without its own when branch it is answered with
        // invalid action.
        private val supportedActions = arrayOf(
            "getCaprManifest", "getPrefetchData"
        )

        fun getActions(): Array<String> {
            return supportedActions
        }
    }

    override fun onPrepare(filter: H5EventFilter?) {
        super.onPrepare(filter)
        // With a null filter, no action is registered.
        supportedActions.forEach { action ->
            filter?.addAction(action)
        }
    }

    override fun handleEvent(
        event: H5Event?,
        context: H5BridgeContext?
    ): Boolean {
        // A response needs the context, so a missing event or context goes to the base handler.
        if (event == null || context == null) {
            return super.handleEvent(event, context)
        }

        // 在线页面才进行本处理
        val url = event.h5page?.url
        if (url.isNullOrEmpty()) {
            return super.handleEvent(event, context)
        }
        // The page continues when online handling is enabled, or otherwise when its URL contains
        // caprMode=sync. For example, with online handling disabled, a URL ending in
        // ?caprMode=sync still continues.
        if (!H5OnlineManager.isEnabled && !url.contains("caprMode=sync")) {
            return super.handleEvent(event, context)
        }
        // Fans pages go to the base handler even when the previous check passes.
        if (H5OnlineManager.isFansPage(url)) {
            return super.handleEvent(event, context)
        }
        // 判断请求类型
        val action = event.action
        if (action == null || !supportedActions.contains(action)) {
            return super.handleEvent(event, context)
        }
        when (action) {
            "getCaprManifest" -> {
                val action = event.action
                // The page name derived from the URL is sent as pageUrl. The callback receives a
                // result code, a message and a payload.
                nighthawkBridge.callAction(
                    action,
                    mapOf(
                        "pageUrl" to PageNameUtil.getPageName(url)
                    )
                ) { intResult: Int?, message: String?, o: Any? ->
                    if (intResult != null) {
                        when(intResult){
                            0 -> {
                                if (o is String) {
                                    val response = runCatching {
                                        JSON.parseObject(o)
                                    }.getOrNull()

                                    // A payload that is not valid JSON is reported with code 1 and
                                    // the bridge message.
                                    if (response == null) {
                                        JsApiResponder.failure(context, 1, message)
                                    } else {
                                        JsApiResponder.success(context, response)
                                    }

                                    val realPageUrl = PageNameUtil.getPageName(url)
                                    // The version is stored only for the index page. runCatching
                                    // swallows a parse error here, so that error does not change
                                    // the reply already sent.
                                    if (realPageUrl == H5OnlineManager.indexUrl) {
                                        runCatching {
                                            val version = JSON.parseObject(o).getString("version")
                                            NighthawkManager.setVersion(version)
                                        }
                                    }
                                    // debug 信息
                                    showDebugInfo(event.activity, realPageUrl, o)
                                } else {
                                    // Here intResult is 0, so a non-String payload is reported as
                                    // a failure that carries code 0.
                                    JsApiResponder.failure(context, intResult, message)
                                }
                            }

                            else -> {
                                // 失败
                                JsApiResponder.failure(context, intResult, message)
                            }
                        }
                    } else {
                        // A null result code is reported as code 1.
                        JsApiResponder.failure(context, 1, message)
                    }
                }
                // true is returned whatever the bridge result, so the event always counts as
                // handled.
                return true
            }

            "getPrefetchData" -> {
                val param = event.param
                // An empty param or a missing operationType is rejected with code 1 before the
                // bridge is called.
                if (param.isEmpty()) {
                    JsApiResponder.failure(context, 1, "invalid param")
                    return true
                }
                val operationType = param.getString("operationType")
                if (operationType.isNullOrEmpty()) {
                    JsApiResponder.failure(context, 1, "invalid param")
                    return true
                }
                val action = event.action
                // The prefetch reply follows the same code and payload rules as the manifest
                // reply, without version storage or debug info.
                nighthawkBridge.callAction(action, mapOf(
                    "operationType" to operationType)) { intResult: Int?, message: String?, data: Any? ->
                    if (intResult != null) {
                        when(intResult){
                            0 -> {
                                if (data is String) {
                                    val response = runCatching {
                                        JSON.parseObject(data)
                                    }.getOrNull()

                                    if (response == null) {
                                        JsApiResponder.failure(context, 1, message)
                                    } else {
                                        JsApiResponder.success(context, response)
                                    }
                                } else {
                                    JsApiResponder.failure(context, intResult, message)
                                }
                            }

                            else -> {
                                // 失败
                                JsApiResponder.failure(context, intResult, message)
                            }
                        }
                    } else {
                        JsApiResponder.failure(context, 1, message)
                    }
                }
                return true
            }

            else -> {
                JsApiResponder.failure(context, 1, "invalid action")
                return true
            }
        }

    }


    fun showDebugInfo(activity: Activity?, pageUrl: String, parameters: String) {
        runCatching {
            // Nothing is shown unless the build is debuggable or a test build and the
            // showH5PageDebugInfo flag is set. Any exception, including a JSON parse error, is
            // swallowed.
            if ((AppContextHolder.debuggable || BuildUtil.isTestBuild()) && KvStorage.getInstance()
                    .getBoolean("showH5PageDebugInfo", false)
            ) {
                val json = JSON.parseObject(parameters)
                // A null or empty version is shown as a dash.
                val version = json.getString("version").let {
                    if (it.isNullOrEmpty()) {
                        "-"
                    } else {
                        it
                    }
                }
                H5DebugInfo.show(activity, pageUrl, version)
            }
        }
    }
}
