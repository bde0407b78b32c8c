/*
 * Writes one trace-log line, tagged AuthEvent, for each authorization listener notified, naming
 * the listener's class and whether the app came to the foreground or went to the background.
 */
package com.beldanex.fans.basic.util;

import com.alipay.mobile.common.logging.api.LoggerFactory;

/**
 * Traces which authorization listener heard the app's foreground and background changes.
 */
public class AuthEventTracker {
    private static final String TAG = "AuthEvent";

    public static void onAppForeground(AuthEventBus.AuthEventListener listener) {
        LoggerFactory.getTraceLogger().info(TAG, "foreground -> " + listener.getClass().getName());
    }

    public static void onAppBackground(AuthEventBus.AuthEventListener listener) {
        LoggerFactory.getTraceLogger().info(TAG, "background -> " + listener.getClass().getName());
    }
}
