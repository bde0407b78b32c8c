// Stand-in for Ariver's engine helpers: fires an event on a page's render.
package com.alibaba.ariver.engine.api;

import com.alibaba.ariver.engine.api.bridge.model.SendToRenderCallback;
import com.alibaba.fastjson.JSONObject;

public final class EngineUtils {
    private EngineUtils() {
    }

    public static void sendToRender(Render render, String eventName, JSONObject data, SendToRenderCallback callback) {
        if (render != null) {
            render.sendToRender(eventName, data, callback);
        }
    }
}
