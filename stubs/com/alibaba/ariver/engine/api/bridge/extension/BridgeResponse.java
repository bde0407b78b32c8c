// Stand-in for Ariver's answer of an action: a JSON object ({"success": true} for SUCCESS).
package com.alibaba.ariver.engine.api.bridge.extension;

import com.alibaba.fastjson.JSONObject;

public class BridgeResponse {
    public static final BridgeResponse SUCCESS = new BridgeResponse(successJson());

    private final JSONObject data;

    public BridgeResponse(JSONObject data) {
        this.data = data;
    }

    public JSONObject get() {
        return data;
    }

    private static JSONObject successJson() {
        JSONObject json = new JSONObject();
        json.put("success", true);
        return json;
    }
}
