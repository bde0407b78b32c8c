// Stand-in for Ariver's callback of an event sent to a page's render.
package com.alibaba.ariver.engine.api.bridge.model;

import com.alibaba.fastjson.JSONObject;

public interface SendToRenderCallback {
    void onCallBack(JSONObject result);
}
