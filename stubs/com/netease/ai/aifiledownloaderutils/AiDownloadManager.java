// Stand-in for the SDK's file downloader facade: keeps the listeners of each tag. The SDK's file
// service is not reached here, so a started download reports an error to the tag's listeners.
package com.netease.ai.aifiledownloaderutils;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AiDownloadManager {
    public static final int ERROR_UNAVAILABLE = -1;
    private static final AiDownloadManager IMPL = new AiDownloadManager();

    private final Map<String, List<AiFileDownloadListener>> listeners = new ConcurrentHashMap<>();

    private AiDownloadManager() {
    }

    public static void initManager(Context context, String downloadPath) {
    }

    public static AiDownloadManager getImpl() {
        return IMPL;
    }

    public void addDownloadListener(String tag, AiFileDownloadListener listener) {
        listeners.computeIfAbsent(tag, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void removeDownloadListener(String tag, AiFileDownloadListener listener) {
        List<AiFileDownloadListener> list = listeners.get(tag);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void startDownload(String tag, List<String> urls, List<String> dirs) {
        List<AiFileDownloadListener> list = listeners.get(tag);
        if (list == null) {
            return;
        }
        for (AiFileDownloadListener listener : list) {
            listener.error(tag, ERROR_UNAVAILABLE, "download service unavailable");
        }
    }

    public void pauseDownload(String tag) {
        List<AiFileDownloadListener> list = listeners.get(tag);
        if (list == null) {
            return;
        }
        for (AiFileDownloadListener listener : list) {
            listener.paused(tag);
        }
    }
}
