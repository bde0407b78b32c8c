// Stand-in for the mPaaS sync adapter (MSS long link). There is no long-link server here: the
// registered callbacks are kept per biz but no message ever arrives; user and foreground state are
// only recorded.
package com.mpaas.mss.adapter.api;

import android.content.Context;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.rome.longlinkservice.ISyncCallback;
import com.alipay.mobile.rome.longlinkservice.syncmodel.SyncMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MPSync {
    private static final String TAG = "MPSync";
    private static final Map<String, ISyncCallback> callbacks = new ConcurrentHashMap<>();
    private static volatile String sessionId;
    private static volatile boolean foreground;

    public static void setup(Context context) {
        LoggerFactory.getTraceLogger().info(TAG, "setup: no long-link server in this build");
    }

    public static void initialize(Context context) {
    }

    public static void registerBiz(String biz, ISyncCallback callback) {
        callbacks.put(biz, callback);
    }

    public static void unregisterBiz(String biz) {
        callbacks.remove(biz);
    }

    public static void updateUserInfo(String session) {
        sessionId = session;
    }

    public static void clearUserInfo() {
        sessionId = null;
    }

    public static void appToForeground() {
        foreground = true;
    }

    public static void appToBackground() {
        foreground = false;
    }

    public static void reportMsgReceived(SyncMessage message) {
        LoggerFactory.getTraceLogger().info(TAG, "received " + message.id);
    }
}
