// Stand-in for the InsightAR SDK's "is this data stored on the device" answer.
package com.netease.insightar.callback;

public interface OnArInsightCheckLocalDataStatusCallback {
    void onLocalDataStatus(boolean exists);
}
