/*
 * Forwards events from one streaming session to the page that opened it. Each event becomes a JSON
 * object {callbackType, data}, where callbackType is "onMessage", "onStateChanged" or
 * "onTopicState". The delivery path is chosen once, in the constructor. When the configuration
 * item RTS_JS_MSG_USE_CALLBACK equals "T", events go through the BridgeCallback kept from the
 * connect, create or join call. Otherwise they are sent to the page's render as an "RtsEvent".
 */
package com.alipay.mobile.streamingrpc.rts.jsapi;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.EngineUtils;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.common.transport.config.TransportConfigureItem;
import com.alipay.mobile.common.transport.config.TransportConfigureManager;
import com.alipay.mobile.common.transport.utils.LogCatUtil;
import com.alipay.mobile.streamingrpc.rts.api.RtsEventListener;
import com.alipay.mobile.streamingrpc.rts.api.RtsMessage;
import com.alipay.mobile.streamingrpc.rts.api.RtsPackage;
import com.alipay.mobile.streamingrpc.rts.api.RtsTopicState;

public class RtsEventHandler implements RtsEventListener {
    private static final String TAG = "RtsEventHandler";
    private final BridgeCallback callback;
    private final Page page;
    private final boolean useCallback;

    public RtsEventHandler(BridgeCallback callback, Page page) {
        this.callback = callback;
        this.page = page;
        // Read only once per handler, so a configuration change affects only handlers created
        // afterwards.
        useCallback = TransportConfigureManager.getInstance().equalsString(TransportConfigureItem.RTS_JS_MSG_USE_CALLBACK, "T");
    }


    @Override
    public void onMessage(RtsMessage msg) {
        LogCatUtil.info(TAG, "[onMessage] Prio=" + msg.getPrio() + " ,MsgID=" + msg.getMsgID());
        JSONObject data = RtsUtils.putRtsMessage(msg);
        JSONObject ret = new JSONObject();
        ret.put("callbackType", "onMessage");
        ret.put("data", data);
        // In callback mode a null callback silently drops the event. In render mode the page must
        // be non-null, since page.getRender() is called directly.
        if (useCallback) {
            if (callback != null) {
                callback.sendJSONResponse(ret, true);
            }
        } else {
            EngineUtils.sendToRender(page.getRender(),"RtsEvent",ret,null);
        }
    }

    @Override
    public void onStateChanged(RtsPackage.RtsState newState, String extInfo) {
        LogCatUtil.info(TAG, "[onStateChanged] newState=" + newState + " ,extInfo=" + extInfo);
        JSONObject data = new JSONObject();
        // state() gives the state's value for JavaScript, while the log line above prints the enum
        // itself.
        data.put("state", newState.state());
        data.put("info", extInfo);
        JSONObject ret = new JSONObject();
        ret.put("callbackType", "onStateChanged");
        ret.put("data", data);
        if(useCallback) {
            if (callback != null) {
                // Every state except RtsStateOffline is sent with true; the offline event is sent
                // with false, so it is the final event on this callback.
                callback.sendJSONResponse(ret, (newState != RtsPackage.RtsState.RtsStateOffline));
            }
        } else {
            EngineUtils.sendToRender(page.getRender(),"RtsEvent",ret,null);
        }
    }

    @Override
    public void onTopicState(RtsTopicState topicState) {
        LogCatUtil.info(TAG, "[onTopicState] topic=" + topicState.getTopicName() + " ,result=" + topicState.getResult());
        JSONObject data = new JSONObject();
        data.put("topic", topicState.getTopicName());
        // The subscribe flag is turned into the string "Sub" or "Unsub" so the page can tell which
        // request the result belongs to.
        data.put("type", topicState.isSubscribe() ? "Sub" : "Unsub");
        data.put("result", topicState.getResult());
        JSONObject ret = new JSONObject();
        ret.put("callbackType", "onTopicState");
        ret.put("data", data);
        if(useCallback) {
            if (callback != null) {
                callback.sendJSONResponse(ret, true);
            }
        } else {
            EngineUtils.sendToRender(page.getRender(),"RtsEvent",ret,null);
        }
    }
}
