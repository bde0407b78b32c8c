// Stand-in for the InsightAR SDK's network answer callback: the data asked for, or an error code and message.
package com.netease.insightar.callback;

public interface OnArInsightNetworkDataObtainCallback<T> {
    void onNetworkDataSucc(T data);

    void onNetworkDataError(int errCode, String errMsg);
}
