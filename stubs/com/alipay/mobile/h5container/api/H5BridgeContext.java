// Stand-in for the H5 container's bridge context: what a plugin answers a page's call through.
package com.alipay.mobile.h5container.api;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;

public interface H5BridgeContext {

    boolean sendBridgeResult(JSONObject result);

    boolean sendBridgeResult(String key, Object value);

    boolean sendError(H5Event event, H5Event.Error error);

    boolean sendError(int error, String errorMessage);

    Activity getActivity();
}
