package com.beldanex.fans.nebula.jsapi;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;

/**
 * Answers of the JS API handlers, in JsapiPlugin's result form: error, errorMessage and data (the
 * codes of JsapiPlugin.buildJsapiResult: 0 OK, 2 invalid parameter, 3 unknown error).
 */
public final class Helper {

    static final String ATTR_NAME_DATA = "data";
    static final String ATTR_NAME_ERROR = "error";
    static final String ATTR_NAME_ERROR_MESSAGE = "errorMessage";
    static final int ERROR_INVALID_PARAMETER = 2;
    static final String MESSAGE_INVALID_PARAMETER = "参数无效";

    private Helper() {
    }

    /** Success (error 0, "OK") with the given data. */
    public static void setResult(H5BridgeContext context, Object data) {
        JSONObject res = result(0, "OK");
        res.put(ATTR_NAME_DATA, data);
        context.sendBridgeResult(res);
    }

    public static void setResult(H5BridgeContext context, int error, String errorMessage) {
        context.sendBridgeResult(result(error, errorMessage));
    }

    public static void setInvalidParameterResult(H5BridgeContext context) {
        setResult(context, ERROR_INVALID_PARAMETER, MESSAGE_INVALID_PARAMETER);
    }

    public static void setUnexpectedResult(H5BridgeContext context) {
        setResult(context, 3, "发生未知错误");
    }

    static JSONObject result(int error, String errorMessage) {
        JSONObject res = new JSONObject();
        res.put(ATTR_NAME_ERROR, error);
        res.put(ATTR_NAME_ERROR_MESSAGE, errorMessage);
        return res;
    }
}
