// Stand-in for the InsightAR SDK's "has this data an update" answer.
package com.netease.insightar.callback;

public interface OnArInsightCheckDataUpdateCallback {
    void onResult(boolean hasUpdate);
}
