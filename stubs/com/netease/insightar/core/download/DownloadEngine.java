// Stand-in for the InsightAR SDK's resource download engine: holds the application context.
package com.netease.insightar.core.download;

import android.content.Context;

public final class DownloadEngine {
    private static final DownloadEngine INSTANCE = new DownloadEngine();
    private Context context;

    private DownloadEngine() {
    }

    public static DownloadEngine getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
