/*
 * Helpers for the JSAPI aspect code. They build the proxyName-jsapiName key used with
 * FusedManager, copy a JSAPI dispatch event into an EventCheckContext, and serialise a log for
 * upload. uploadLog records each call with FusedManager under the same key that checkJSAPIIsFused
 * queries, then emits an MPLogger event and a debug line.
 */
package com.ant.mobile.aspect.extension.manager;

import android.text.TextUtils;

import com.alipay.security.mobileaspectbundle.miniapprasp.checker.EventCheckContext;
import com.ant.mobile.aspect.extension.model.JSAPIContext;
import com.ant.mobile.aspect.extension.model.JSAPIDispatchEvent;
import com.ant.mobile.aspect.extension.model.MobileAspectJSAPILog;
import com.ant.mobile.aspect.runtime.manager.FusedManager;
import com.ant.mobile.aspect.runtime.util.InvokeDatatransformer;
import com.mpaas.mas.adapter.api.MPLogger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import registry.RunId;

public class JsapiTools {
    public static final String JSAPI_INTERCEPT_MODE = "intercept";
    public static final String JSAPI_WATCH_MODE = "watch";

    private static final String UPLOAD_LOG_TAG = "MobileAspectJSAPI";

    /**
     * 是否熔断
     *
     * @return true 为已熔断, false 为未熔断
     */
    public static boolean checkJSAPIIsFused(String proxyName, String jsapiName, FusedManager fusedManager) {
        String name = getFormatJSAPIName(proxyName, jsapiName);
        return fusedManager.hasFused(name);
    }

    /**
     * Fills the context in a fixed order. A malformed url returns false after q, j and i are
     * written and before the rest are set. An empty url skips host parsing and leaves h unchanged,
     * but l is still set.
     */
    public static boolean processJSAPIContext(JSAPIDispatchEvent event, EventCheckContext context) {
        JSAPIContext jsapiContext = event.getContext();
        context.q = RunId.getCurrentId();
        context.j = jsapiContext.currentAppId;
        context.i = jsapiContext.jsAPIName;
        if (!TextUtils.isEmpty(jsapiContext.url)) {
            try {
                context.h = new URL(jsapiContext.url).getHost();
            } catch (MalformedURLException e) {
                return false;
            }
        }
        context.l = jsapiContext.url;
        context.o = jsapiContext.startParams;
        context.m = jsapiContext.params;
        context.g = "JSAPIInterruptJsApiDispatchEvent";
        return true;
    }

    public static void uploadLog(MobileAspectJSAPILog tmpLog, FusedManager fusedManager, String subType) {
        String logJson = InvokeDatatransformer.getInstance().getObjectJson(tmpLog);
        // When serialisation yields null or an empty string, nothing is reported and FusedManager
        // is not called.
        if (!TextUtils.isEmpty(logJson)) {
            fusedManager.checkFusedAsync(getFormatJSAPIName(tmpLog.proxyName, tmpLog.log.jsApiName), tmpLog.log.startTimestamp);
            HashMap<String, String> args = new HashMap<>(2);
            // Commas in the event payload are replaced with Ω, so it carries no commas; the debug
            // line below keeps the unmodified JSON.
            args.put(UPLOAD_LOG_TAG, logJson.replace(',', 'Ω'));
            args.put("type", subType);
            MPLogger.event(UPLOAD_LOG_TAG, args);
            MPLogger.debug(UPLOAD_LOG_TAG, logJson);
        }
    }

    /**
     * Example: proxy "p1" and jsapi "getLocation" give "p1-getLocation"; a null part becomes the
     * text "null" through string concatenation.
     */
    public static String getFormatJSAPIName(String proxyName, String jsapi) {
        return proxyName + "-" + jsapi;
    }

}
