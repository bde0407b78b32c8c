// Stand-in for the InsightAR SDK's download helper: holds the application context for downloads.
package com.netease.insightar.base.util.download;

import android.content.Context;

public final class DownloadHelper {
    private static final DownloadHelper INSTANCE = new DownloadHelper();
    private Context context;

    private DownloadHelper() {
    }

    public static DownloadHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
