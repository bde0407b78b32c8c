// Stand-in for the InsightAR SDK's recording callback.
package com.netease.insightar.callback;

import android.graphics.Bitmap;

public interface OnArInsightRecordCallback {
    void onRecordStart();

    void onRecordFinish(String videoSavedPath, Bitmap thumbnail);

    void onRecordError(String exceptionMessage);
}
