/*
 * Reports AR gallery loading events to the MPLogger analytics API, each under the tag "fensili".
 * The two timed events put the milliseconds elapsed since the caller's start timestamp into "ts"
 * and add the error code as "error" only when an error is given, so a successful stage carries ts
 * alone.
 */
package com.beldanex.fans.biz.argallery;

import com.mpaas.mas.adapter.api.MPLogger;

import java.util.HashMap;
import java.util.Map;

public class ArMonitor {

    public static void onArUnsupported() {
        MPLogger.event("argallery.unsupported", "fensili");
    }

    public static void onLoaderStarted() {
        MPLogger.event("argallery.info.started", "fensili");
    }

    public static void onGalleryFetched(long startTimestamp, ArError error) {
        Map<String, String> map = new HashMap<>();

        // ts
        String ms = String.valueOf(System.currentTimeMillis() - startTimestamp);
        map.put("ts", ms);

        // error
        if (error != null) {
            map.put("error", String.valueOf(error.getCode()));
        }
        MPLogger.event("argallery.info.fetched", "fensili", map);
    }

    public static void onResourceDownloaded(long startTimestamp, ArError error) {
        Map<String, String> map = new HashMap<>();

        // ts
        String ms = String.valueOf(System.currentTimeMillis() - startTimestamp);
        map.put("ts", ms);

        // error
        if (error != null) {
            map.put("error", String.valueOf(error.getCode()));
        }
        MPLogger.event("argallery.res.donwloaded", "fensili", map);
    }
}
