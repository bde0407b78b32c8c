// Stand-in for the InsightAR SDK's "does this device support AR" answer.
package com.netease.insightar.callback;

public interface OnArInsightDeviceSupportCallback {
    void onIsDeviceArSupport(boolean supported);
}
