// Stand-in for the InsightAR SDK's usage statistics facade: while tracking is on, events go to the
// SDK's usage collector (com.netease.datacollector), which stores them and uploads them on flush.
package com.netease.insightar.base.util.stats;

import android.content.Context;

import com.netease.datacollector.DataTracker;

import java.util.HashMap;
import java.util.Map;

public final class EventTracker {
    private static final String CHANNEL = "Insight";
    private static final String SDK_VERSION = "2.7.1";
    private static boolean enabled;
    private static DataTracker tracker;

    private EventTracker() {
    }

    public static void init(Context context, String key) {
        tracker = new DataTracker(context, key, SDK_VERSION, CHANNEL);
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void trackEvent(String pid, String category, String action, String label, Map values) {
        if (enabled && tracker != null) {
            Map<String, String> attributes = new HashMap<>();
            if (values != null) {
                attributes.putAll(values);
            }
            attributes.put("pid", pid);
            tracker.trackEvent(action, category, label, attributes);
        }
    }

    public static void trackSimpleEvent(String pid, String category, String action) {
        trackEvent(pid, category, action, null, null);
    }

    public static void flush() {
        if (tracker != null) {
            tracker.flush();
        }
    }

    /** The camera feed's form: an event under its id, with no content pid; the context is not needed here. */
    public static void onEvent(Context context, String eventId, String category, String label, Map values) {
        trackEvent(null, category, eventId, label, values);
    }

    /** The sticker screen's form: an action of a category about one sticker (pid; null for the screen itself). */
    public static void track(String pid, String action, String category) {
        trackSimpleEvent(pid, category, action);
    }
}
