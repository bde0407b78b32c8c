// Stand-in for the InsightAR SDK's download and unzip progress callback of one resource.
package com.netease.insightar.callback;

public abstract class AbsArInsightDownloadAndDecompress {
    public abstract void onDownloadStart(String resId);

    public abstract void onDownloadProgress(String resId, int progress);

    public abstract void onDownloadPause(String resId);

    public abstract void onDownloadResume(String resId);

    public abstract void onDownloadSucc(String resId);

    public abstract void onDownloadError(String resId, int errCode, String errMsg);

    public abstract void unZipStart(String resId);

    public abstract void unZipEnd(String resId, String path);
}
