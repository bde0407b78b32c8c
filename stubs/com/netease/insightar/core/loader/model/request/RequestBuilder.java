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

    private String sdkVersion;

    public static RequestBuilder build(Context context, long time, String appKey, String appSecret, String sdkVersion) {
        RequestBuilder builder = new RequestBuilder(time, appKey, appSecret, context.getPackageName());
        builder.sdkVersion = sdkVersion;
        return builder;
    }

    /** The header sent to the AR service: the secret is not sent, only a SHA-256 signature made with it. */
    public org.json.JSONObject toJson() throws org.json.JSONException {
        String sign;
        try {
            byte[] digest = java.security.MessageDigest.getInstance("SHA-256")
                    .digest((appKey + time + appSecret).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            sign = hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return new org.json.JSONObject().put("appKey", appKey).put("timestamp", time).put("sign", sign)
                .put("bundleId", bundleId).put("sdkVersion", sdkVersion);
    }
}
