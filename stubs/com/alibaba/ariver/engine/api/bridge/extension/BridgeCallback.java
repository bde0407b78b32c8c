// Stand-in for Ariver's callback of one page call; keep says whether more answers will follow.
package com.alibaba.ariver.engine.api.bridge.extension;

import com.alibaba.fastjson.JSONObject;

public interface BridgeCallback {
    void sendJSONResponse(JSONObject data, boolean keep);
}
