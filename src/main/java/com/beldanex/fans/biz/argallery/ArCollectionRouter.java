/*
 * Handles an AR scene script call that no module of the capture screen takes: a call that names
 * a page (url or detailJumpUrl) opens it through the page router; any other is answered as not
 * supported. The answer goes to the callback as JSON ({"success": ..., "type": ...}).
 */
package com.beldanex.fans.biz.argallery;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.beldanex.fans.pagerouter.PageRouteManager;

public final class ArCollectionRouter {

    public interface Callback {
        void onResult(JSONObject result);
    }

    private ArCollectionRouter() {
    }

    public static void openCollection(Activity activity, String type, JSONObject data, Callback callback) {
        String url = data == null ? null : (data.containsKey("url") ? data.getString("url") : data.getString("detailJumpUrl"));
        JSONObject result = new JSONObject();
        result.put("type", type);
        if (activity != null && !TextUtils.isEmpty(url)) {
            PageRouteManager.gotoPage(activity, Uri.parse(url));
            result.put("success", true);
        } else {
            result.put("success", false);
        }
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
