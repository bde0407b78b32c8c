package com.beldanex.fans.nebula.jsapi;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.beldanex.fans.nebula.JsapiException;
import com.beldanex.fans.nebula.JsapiPlugin;

/**
 * Answers of the JS API handlers, in JsapiPlugin's result form: error, errorMessage and data.
 */
public final class Helper {

    private Helper() {
    }

    /** Success (error 0, "OK") with the given data. */
    public static void setResult(H5BridgeContext context, Object data) {
        JSONObject res = new JSONObject();
        JsapiPlugin.buildJsapiResult(res, 0, "OK");
        res.put(JsapiPlugin.ATTR_NAME_DATA, data);
        context.sendBridgeResult(res);
    }

    public static void setResult(H5BridgeContext context, int error, String errorMessage) {
        JSONObject res = new JSONObject();
        JsapiPlugin.buildJsapiResult(res, error, errorMessage);
        context.sendBridgeResult(res);
    }

    public static void setInvalidParameterResult(H5BridgeContext context) {
        sendError(context, new JsapiException(JsapiException.ExceptionType.INVALID_PARAMETER));
    }

    public static void setUnexpectedResult(H5BridgeContext context) {
        sendError(context, new JsapiException(JsapiException.ExceptionType.UNKNOWN_ERROR));
    }

    private static void sendError(H5BridgeContext context, JsapiException e) {
        JSONObject res = new JSONObject();
        JsapiPlugin.buildJsapiResult(res, e);
        context.sendBridgeResult(res);
    }
}
