// Stand-in for the InsightAR engine's own recording callback.
package com.netease.insightar.ar.callback;

import android.graphics.Bitmap;

public interface OnInsightArRecordInnerCallback {
    void onInnerRecordStart();

    void onInnerRecordFinish(String path, Bitmap result);

    void onInnerRecordError(String error);
}
