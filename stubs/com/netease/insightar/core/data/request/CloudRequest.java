// Stand-in for the InsightAR SDK's request of the app's remote settings. The AR service is not
// reached here, so the request fails and the local settings stay.
package com.netease.insightar.core.data.request;

import com.netease.insightar.base.net.callback.RequestListener;

public class CloudRequest {
    public static final int ERROR_UNAVAILABLE = -1;

    private final long time;
    private final String appKey;

    public CloudRequest(long time, String appKey) {
        this.time = time;
        this.appKey = appKey;
    }

    public void send(RequestListener listener) {
        listener.onRequestFailed(new RequestHandle("cloud config " + appKey, time), ERROR_UNAVAILABLE,
                "ar service unavailable");
    }
}
