// Stand-in for Ariver's render of a page: what shows the page and takes its events.
package com.alibaba.ariver.engine.api;

import com.alibaba.ariver.engine.api.bridge.model.SendToRenderCallback;
import com.alibaba.fastjson.JSONObject;

public interface Render {
    void sendToRender(String eventName, JSONObject data, SendToRenderCallback callback);
}
