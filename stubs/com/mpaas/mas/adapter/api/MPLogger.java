// Stand-in for the mPaaS analytics logger (MAS): events and log lines go to Android's log through
// the framework's logger; the logged-in user id goes into the log context.
package com.mpaas.mas.adapter.api;

import com.alipay.mobile.common.logging.api.LoggerFactory;

import java.util.Map;

public class MPLogger {
    private static final String TAG = "MPLogger";

    public static void event(String eventId) {
        event(eventId, null, null);
    }

    public static void event(String eventId, String bizType) {
        event(eventId, bizType, null);
    }

    public static void event(String eventId, Map<String, String> params) {
        event(eventId, null, params);
    }

    public static void event(String eventId, String bizType, Map<String, String> params) {
        LoggerFactory.getTraceLogger().info(TAG, "event " + eventId + " biz=" + bizType + " params=" + params
                + " user=" + LoggerFactory.getLogContext().getUserId());
    }

    public static void debug(String tag, String msg) { LoggerFactory.getTraceLogger().debug(tag, msg); }

    public static void info(String tag, String msg) { LoggerFactory.getTraceLogger().info(tag, msg); }

    public static void warn(String tag, String msg) { LoggerFactory.getTraceLogger().warn(tag, msg); }

    public static void error(String tag, String msg) { LoggerFactory.getTraceLogger().error(tag, msg); }

    public static void error(String tag, String msg, Throwable t) { LoggerFactory.getTraceLogger().error(tag, msg, t); }

    /** Automatic page logging needs the real SDK; here it is only noted. */
    public static void enableAutoLog() {
        LoggerFactory.getTraceLogger().info(TAG, "auto log enabled");
    }

    /** There is no log server here: nothing is queued, so there is nothing to upload. */
    public static void uploadAll() {
        LoggerFactory.getTraceLogger().info(TAG, "uploadAll: no log server");
    }

    public static void setUserId(String userId) {
        LoggerFactory.getLogContext().setUserId(userId);
    }

    public static void reportUserLogin(String userId) {
        setUserId(userId);
        event("userLogin");
    }
}
