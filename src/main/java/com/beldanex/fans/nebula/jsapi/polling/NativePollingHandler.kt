/*
 * Routes H5 bridge calls for native polling to one PollingService per bizType and answers each
 * call through JsApiResponder. handleEvent reads action, bizType, scene and params from the event
 * and logs them with BasePollingService.track. It then dispatches to start, query, abort or clean.
 * Services stay in the services map for the handler's lifetime, keyed by bizType. Only "aiAvatar"
 * can be created, so any other bizType gets invalidParam. Abort looks in the map without creating
 * anything, so it succeeds only after an earlier start, query or clean has created that bizType's
 * service.
 */
package com.beldanex.fans.nebula.jsapi.polling

import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.h5container.api.H5BridgeContext
import com.alipay.mobile.h5container.api.H5Event
import com.beldanex.fans.nebula.JsApiHandler
import com.beldanex.fans.nebula.jsapi.EventGate
import com.beldanex.fans.nebula.jsapi.JsApiResponder

/**
 * 原生Polling处理器，通过action startPoll/queryStatus/abort/clean来调用原生Polling服务
 */
class NativePollingHandler : JsApiHandler {

    /**
     * Services keyed by bizType. Entries are added only by getOrCreateService and never removed
     * here, so every call for the same bizType reaches the same service instance.
     */
    private val services = mutableMapOf<String, PollingService>()

    override fun handleEvent(event: H5Event?, context: H5BridgeContext?): Boolean {
        // The lambda returns true once any action has been handled, including an unknown or
        // missing action, which is answered with invalidParam.
        return EventGate.handle(event, context) {
            val parameters = event!!.param
            val action = parameters.getString("action")
            val bizType = parameters.getString("bizType")
            val scene = parameters.getString("scene")
            val params = parameters.getJSONObject("params")
            BasePollingService.track(
                "nativePolling", event.id, "handleEvent", mapOf(
                    "action" to action,
                    "bizType" to bizType,
                    "scene" to scene,
                    "params" to params
                )
            )
            // Start, query and abort receive scene, but clean takes only bizType, so a clean
            // affects the whole service rather than one scene.
            when (action) {
                "startPoll" -> startPolling(context, bizType, scene, params)
                "queryStatus" -> queryPolling(context, bizType, scene)
                "abort" -> abortPolling(context, bizType, scene)
                "clean" -> cleanPolling(context, bizType)
                else -> JsApiResponder.invalidParam(
                    context
                )
            }
            true
        }
    }

    /**
     * 清理Polling结果
     * @param context 容器上下文
     * @param bizType polling业务标识
     */
    private fun cleanPolling(context: H5BridgeContext?, bizType: String?) {
        if (bizType == null || bizType.isEmpty()) {
            JsApiResponder.invalidParam(
                context
            )
        } else {
            // Cleaning an "aiAvatar" type that has not been seen before first creates and caches a
            // new service, then cleans it.
            val service = getOrCreateService(bizType!!)
            if (service == null) {
                JsApiResponder.invalidParam(
                    context
                )
            } else {
                service.clean()
                JsApiResponder.success(
                    context, ""
                )
            }
        }
    }

    /**
     * 查询Polling结果
     * @param context 容器上下文
     * @param bizType polling业务标识
     * @param scene polling场景标识
     */
    private fun queryPolling(context: H5BridgeContext?, bizType: String?, scene: String?) {
        if (bizType == null || bizType.isEmpty()) {
            JsApiResponder.invalidParam(
                context
            )
        } else {
            val service = getOrCreateService(bizType!!)
            if (service == null) {
                JsApiResponder.invalidParam(
                    context
                )
            } else {
                // The status comes from the service as a whole; scene is used only in the tracking
                // log, not in the lookup.
                val result = service.getStatusInfo()
                BasePollingService.track("nativePolling", null, "queryPolling", mapOf(
                    "bizType" to bizType,
                    "scene" to scene,
                    "result" to result
                ))
                JsApiResponder.successWithData(
                    context, result
                )
            }
        }
    }

    /**
     * 中止Polling
     * @param context 容器上下文
     * @param bizType polling业务标识
     * @param scene polling场景标识
     */
    private fun abortPolling(context: H5BridgeContext?, bizType: String?, scene: String?) {
        if (bizType == null || bizType.isEmpty()) {
            JsApiResponder.invalidParam(
                context
            )
        } else {
            // This reads the map directly instead of calling getOrCreateService, so an "aiAvatar"
            // type that was never started gets invalidParam rather than a new service.
            val service = services[bizType]
            if (service == null) {
                JsApiResponder.invalidParam(
                    context
                )
            } else {
                service.stopPolling()
                JsApiResponder.success(
                    context, ""
                )
            }
        }
    }

    /**
     * 开始Polling服务
     * @param context 容器上下文
     * @param bizType polling业务标识
     * @param scene polling场景标识
     * @param params polling参数
     */
    private fun startPolling(
        context: H5BridgeContext?,
        bizType: String?,
        scene: String?,
        params: JSONObject?
    ) {
        if (bizType == null || bizType.isEmpty()) {
            JsApiResponder.invalidParam(
                context
            )
        } else {
            val service = getOrCreateService(bizType!!)
            if (service == null) {
                JsApiResponder.invalidParam(
                    context
                )
            } else {
                // A start while polling is already running still reports success but does not
                // restart, so the scene and params of the new call are ignored.
                if(service.isPolling()) {
                    JsApiResponder.success(
                        context, ""
                    )
                } else {
                    service.startPolling(scene, params)
                    JsApiResponder.success(
                        context, ""
                    )
                }

            }
        }
    }


    /**
     * 获取或创建指定业务的Polling服务，目前仅支持创建aiAvatar
     */
    private fun getOrCreateService(bizType: String): PollingService? {
        var service = services[bizType]
        if (service != null) {
            return service
        }
        // Example: the first "aiAvatar" call creates an AIAvatarPollingService and caches it.
        // Later calls return that cached instance. A call with "other" returns null and caches
        // nothing.
        if (bizType == "aiAvatar") {
            service = AIAvatarPollingService(bizType)
            services.put(bizType, service)
        }
        return service
    }


    companion object

}
