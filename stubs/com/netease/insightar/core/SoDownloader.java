// Stand-in for the InsightAR SDK's downloader of its native libraries. The libraries are not served
// here, so a download answers with an error.
package com.netease.insightar.core;

import android.content.Context;

import com.netease.insightar.callback.OnArInsightSoDownloadCallback;

public class SoDownloader {
    public static final int ERROR_UNAVAILABLE = -1;

    public interface LibraryCallback {
        void onArEvent(int viewId, String payload);
    }

    private final Context context;
    private final ArConfig config;
    private final LibraryCallback callback;
    private boolean offline;

    public SoDownloader(Context context, ArConfig config, LibraryCallback callback) {
        this.context = context;
        this.config = config;
        this.callback = callback;
    }

    public void init(boolean offline) {
        this.offline = offline;
    }

    public void downloadLibrary(OnArInsightSoDownloadCallback callback) {
        callback.onLibDownloadError(ERROR_UNAVAILABLE, "ar native library download unavailable");
    }

    public void onContextBind(Context context, boolean offline) {
    }

    public void onContextStart(Context context, boolean recovery) {
    }

    public void onContextResume(Context context) {
    }
}
