/*
 * Shows or dismisses native toasts for a web page. showToast picks a toast style from the type
 * field and displays the content text, and dismissToast hides the current toast. Both reply with
 * code 0 "OK".
 */
package com.beldanex.fans.nebula.jsapi;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.beldanex.fans.nebula.EventHandler;
import com.beldanex.fans.nebula.JsapiPlugin;
import com.beldanex.fans.util.FansToastUtil;

public class ToastHandler implements EventHandler {

    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext bridgeContext) {


        String action = event.getAction();
        JSONObject jsonData = event.getParam();

        // showToast with a null parameter object matches neither branch and returns false.
        if ("showToast".equals(action) && (jsonData != null)) {

            String toastType = jsonData.getString("type");
            String toastText = jsonData.getString("content");
            // A missing type shows a plain tip. The known types map to success, failure and
            // network-error styles, and any other type returns false without showing a toast or
            // replying, so the event counts as unhandled.
            if (toastType != null) {
                switch (toastType) {
                    case "success":
                        FansToastUtil.showBizSuccess(toastText);
                        break;
                    case "failure":
                        FansToastUtil.showBizFailed(toastText);
                        break;
                    case "networkError":
                        FansToastUtil.showNetworkBad(toastText);
                        break;
                    default:
                        return false;
                }
            } else {
                FansToastUtil.showTips(toastText);
            }
            JSONObject result = new JSONObject();
            JsapiPlugin.buildJsapiResult(result, 0, "OK");
            bridgeContext.sendBridgeResult(result);
            return true;
        } else if ("dismissToast".equals(action)) {
            FansToastUtil.dismissToast();
            JSONObject result = new JSONObject();
            JsapiPlugin.buildJsapiResult(result, 0, "OK");
            bridgeContext.sendBridgeResult(result);
            return true;
        }
        return false;

    }
}
