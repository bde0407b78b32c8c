package com.netease.datacollector;

import android.content.Context;
import android.os.HandlerThread;
import android.util.Pair;

import java.util.Map;

/**
 * Usage collector: events are stored in SQLite on the tracker's looper and uploaded as one batch
 * per channel on flush (or once 100 rows are stored).
 */
public final class DataTracker {
    /** One tracker thread shared by every DataTracker, so a repeated init starts no further thread. */
    private static final HandlerThread trackerThread = makeHandlerThread("DataTracker");

    private final TrackerHandler handler;

    public DataTracker(Context context, String appKey, String sdkVersion, String sdkChannel) {
        handler = new TrackerHandler(context.getApplicationContext(), appKey, sdkVersion, sdkChannel,
                trackerThread.getLooper());
    }

    /** The collector's endpoint; the system property "datacollector.upload.url" points it elsewhere. */
    static String uploadUrl() {
        return System.getProperty("datacollector.upload.url", "https://collector.example/ai/da");
    }

    static HandlerThread makeHandlerThread(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return thread;
    }

    public void setInfoProxy(InfoProxy infoProxy) {
        handler.setInfoProxy(infoProxy);
    }

    public void trackEvent(String eventId, String category, String label, Map<String, String> attributes) {
        handler.sendMessage(handler.obtainMessage(TrackerHandler.MSG_TRACK_EVENT,
                new EventData(eventId, category, label, attributes)));
    }

    public void flush() {
        handler.sendEmptyMessage(TrackerHandler.MSG_FLUSH);
    }

    static class UploadRequest extends Pair<Object, Object> {
        UploadRequest(Object first, Object second) {
            super(first, second);
        }
    }
}
