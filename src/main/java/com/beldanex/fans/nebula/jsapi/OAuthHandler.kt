/*
 * Answers an H5 page's request for an authorization code for a tenant by checking the call,
 * passing it to OAuthManager and logging every outcome to ArEventReporter. Checks run in order:
 * missing action or activity, then a missing tenantId key, then an empty tenantId value. Each
 * failed check sends an error reply and returns true. The success or failure reply is sent later,
 * from the getAuthCode callback, as one JSON result.
 */
package com.beldanex.fans.nebula.jsapi

import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.h5container.api.H5BridgeContext
import com.alipay.mobile.h5container.api.H5Event
import com.beldanex.fans.biz.oauth.OAuthManager
import com.beldanex.fans.nebula.JsapiPlugin
import com.beldanex.fans.nebula.JsApiHandler
import report.ArEventReporter

class OAuthHandler : JsApiHandler {
    @JvmField
    val tag = "OAuth"

    @JvmField
    val params = mutableMapOf<String, String>()

    override fun handleEvent(event: H5Event, context: H5BridgeContext): Boolean {
        if (event.action == null || context.activity == null) {
            sendUnknownError(context)
            ArEventReporter.report(
                "oauth_jsapi_callback",
                mapOf("message" to "未知错误")
            )
            return true
        }
        val param = event.param
        ArEventReporter.report(
            "oauth_jsapi_call",
            mapOf(
                "params" to param.toString(),
                "pageUrl" to (if (event.h5page?.url == null) "null" else event.h5page?.url)
            )
        )
        // This only rejects a missing key. A key that is present but holds a null or empty value
        // is caught after getString below.
        if (param.isEmpty() || !param.containsKey("tenantId")) {
            sendInvalidParams(context)
            ArEventReporter.report(
                "oauth_jsapi_callback",
                mapOf("message" to "参数无效")
            )
            return true
        }
        try {
            val tenantId = param.getString("tenantId")
            if (tenantId.isNullOrEmpty()) {
                sendInvalidParams(context)
                ArEventReporter.report(
                    "oauth_jsapi_callback",
                    mapOf("message" to "参数无效")
                )
                return true
            }
            // This returns false only after the tenantId checks have passed. Any other action that
            // fails those checks has already been sent an error reply.
            if ("authorizeUserInfo" != event.action) {
                return false
            }

            val url = event.h5page?.url
            // The reply to the page is sent from this callback, not from this method.
            OAuthManager.getAuthCode(context.activity, tenantId!!, url) { e, authCode ->
                val ret = JSONObject()
                if (e == null) {
                    ret["authCode"] = authCode
                    ArEventReporter.report(
                        "oauth_jsapi_callback",
                        mapOf("code" to "0")
                    )
                } else {
                    // An error code of -1 is not passed on to the page
                    if (e.error != -1) {
                        // With error -1, the page gets only errorMessage, but the report still
                        // logs "-1" as the code.
                        ret["error"] = e.error
                    }
                    ret["errorMessage"] = e.errorMessage
                    ArEventReporter.report(
                        "oauth_jsapi_callback",
                        mapOf(
                            "code" to e.error.toString(),
                            "message" to e.errorMessage
                        )
                    )
                }
                // The page always gets exactly one result: either authCode or the error fields.
                context.sendBridgeResult(ret)
            }
            return true
        } catch (e: Exception) {
            // This catches failures from reading tenantId or starting the request, and answers the
            // page directly.
            JsapiPlugin.handleException(e, context)
            ArEventReporter.report(
                "oauth_jsapi_callback",
                mapOf("message" to e.message)
            )
            return true
        }
    }

    companion object
}
