// Stand-in for the InsightAR SDK's usage statistics: no statistics service here, so events are
// only written to the log while tracking is on.
package com.netease.insightar.base.util.stats;

import android.content.Context;

import com.netease.insightar.base.util.Logger2;

import java.util.Map;

public final class EventTracker {
    private static final String TAG = "EventTracker";
    private static boolean enabled;
    private static String appKey;

    private EventTracker() {
    }

    public static void init(Context context, String key) {
        appKey = key;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void trackEvent(String pid, String category, String action, String label, Map values) {
        if (enabled) {
            Logger2.debug(TAG, appKey + " " + pid + " " + category + " " + action + " " + label + " " + values);
        }
    }

    public static void trackSimpleEvent(String pid, String category, String action) {
        trackEvent(pid, category, action, null, null);
    }

    public static void flush() {
        Logger2.debug(TAG, "flush");
    }
}
