// Stand-in for the InsightAR SDK's signed request header: app key, secret, bundle id and time.
package com.netease.insightar.core.loader.model.request;

import android.content.Context;

public class RequestBuilder {
    private final long time;
    private final String appKey;
    private final String appSecret;
    private final String bundleId;

    private RequestBuilder(long time, String appKey, String appSecret, String bundleId) {
        this.time = time;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.bundleId = bundleId;
    }

    public static RequestBuilder create(Context context, long time, String appKey, String appSecret, String bundleId) {
        return new RequestBuilder(time, appKey, appSecret, bundleId);
    }
}
