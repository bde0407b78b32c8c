// Stand-in for the H5 container's bridge context of one call: a plugin's answer goes to the caller's callback.
package com.alipay.mobile.nebulacore.bridge;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5CallBack;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.basebridge.H5BaseBridgeContext;

public class H5BridgeContextImpl extends H5BaseBridgeContext {

    private final H5Page page;
    private final H5CallBack callBack;

    public H5BridgeContextImpl(H5Page page, H5CallBack callBack) {
        this.page = page;
        this.callBack = callBack;
        this.bridge = page != null ? page.getBridge() : null;
    }

    @Override
    public boolean sendBridgeResult(JSONObject result) {
        if (callBack == null) {
            return false;
        }
        callBack.onCallBack(result != null ? result : new JSONObject());
        return true;
    }

    @Override
    public boolean sendBridgeResult(String key, Object value) {
        JSONObject result = new JSONObject();
        result.put(key, value);
        return sendBridgeResult(result);
    }

    @Override
    public boolean sendError(H5Event event, H5Event.Error error) {
        return sendError(error.ordinalCode(), error.name());
    }

    @Override
    public boolean sendError(int error, String errorMessage) {
        JSONObject result = new JSONObject();
        result.put("error", error);
        result.put("errorMessage", errorMessage);
        return sendBridgeResult(result);
    }

    @Override
    public Activity getActivity() {
        return page != null && page.getContext() != null ? page.getContext().getActivity() : null;
    }
}
