// Stand-in for the mPaaS push adapter (MPS). There is no push channel here: init, bind and the
// open/ignore reports are only logged; the badge settings are kept in preferences, and clearing
// hands the badge activity to the push SDK's BadgeOperator.
package com.mpaas.mps.adapter.api;

import android.content.Context;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.pushsdk.badge.BadgeOperator;

public class MPPush {
    private static final String TAG = "MPPush";
    private static final String PREFS = "mpaas_push";

    public static void init(Context context) {
        LoggerFactory.getTraceLogger().info(TAG, "init: no push channel in this build");
    }

    public static void bind(Context context, String userId, String token) {
        LoggerFactory.getTraceLogger().info(TAG, "bind " + userId + " (no push channel)");
    }

    public static void unbind(Context context, String userId, String token) {
        LoggerFactory.getTraceLogger().info(TAG, "unbind " + userId + " (no push channel)");
    }

    /** The message is the push SDK's MPPushMsg. */
    public static void reportPushOpen(Object message) {
        LoggerFactory.getTraceLogger().info(TAG, "opened " + message);
    }

    /** The message is the push SDK's MPPushMsg. */
    public static void reportPushIgnored(Object message) {
        LoggerFactory.getTraceLogger().info(TAG, "ignored " + message);
    }

    public static void setBadgeActivityClassName(Context context, String className) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("badgeActivity", className).apply();
    }

    public static void setBadgeAutoClearEnabled(Context context, boolean enabled) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("badgeAutoClear", enabled).apply();
    }

    public static void clearBadges(Context context) {
        String activity = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("badgeActivity", null);
        BadgeOperator.getInstance().setBadgeNumber(context, 0, activity);
    }
}
