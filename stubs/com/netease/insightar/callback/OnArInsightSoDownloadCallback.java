// Stand-in for the InsightAR SDK's native library download callback.
package com.netease.insightar.callback;

public interface OnArInsightSoDownloadCallback {
    void onLibDownloadComplete();

    void onLibDownloadError(int errCode, String errMsg);

    void onLibDownloading(int progress);
}
