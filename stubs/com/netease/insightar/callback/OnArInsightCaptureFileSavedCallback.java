// Stand-in for the InsightAR SDK's screenshot-saved callback.
package com.netease.insightar.callback;

import android.graphics.Bitmap;

public interface OnArInsightCaptureFileSavedCallback {
    void onCaptureFinish(String path, Bitmap bitmap);

    void onCaptureError(String error);
}
