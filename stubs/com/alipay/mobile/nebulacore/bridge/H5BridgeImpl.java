// Stand-in for the H5 container's bridge of a page: native events and call results go to the page's JS.
package com.alipay.mobile.nebulacore.bridge;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Bridge;
import com.alipay.mobile.h5container.api.H5CallBack;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebula.webview.APWebView;

public class H5BridgeImpl implements H5Bridge {

    /** The page of this bridge (the app reads it under this name). */
    private final H5Page e;

    public H5BridgeImpl(H5Page page) {
        this.e = page;
    }

    /** Fires a document event of the given name on the page, with the data as the event's "data". */
    @Override
    public void sendDataWarpToWeb(String eventName, JSONObject data, H5CallBack callBack) {
        evaluate("window.AlipayJSBridge && AlipayJSBridge._fire(" + JSON.toJSONString(eventName) + ","
            + (data == null ? "{}" : data.toJSONString()) + ")");
        if (callBack != null) {
            callBack.onCallBack(new JSONObject());
        }
    }

    /** Hands a call's result to the page's callback of that call. */
    public void sendResultToWeb(String callbackId, JSONObject result) {
        if (callbackId == null || callbackId.isEmpty()) {
            return;
        }
        evaluate("window.AlipayJSBridge && AlipayJSBridge._invokeJS(" + JSON.toJSONString(callbackId) + ","
            + (result == null ? "{}" : result.toJSONString()) + ")");
    }

    private void evaluate(final String script) {
        H5Utils.runOnMain(() -> {
            APWebView webView = e.getWebView();
            if (webView != null) {
                webView.evaluateJavascript(script, null);
            }
        });
    }
}
