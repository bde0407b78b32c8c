// Stand-in for the device-risk SDK's token client (APDID). No risk service is reachable in this
// build: initToken answers nothing and the token result is empty.
package com.alipay.deviceid;

import android.content.Context;

public class DeviceTokenClient {
    public static class TokenResult {
        public String apdidToken;
    }

    public interface InitResultListener {
        void onResult(String token, int code);
    }

    private static final DeviceTokenClient INSTANCE = new DeviceTokenClient();
    private final TokenResult tokenResult = new TokenResult();

    public static DeviceTokenClient getInstance(Context context) {
        return INSTANCE;
    }

    public void initToken(String appName, String appKeyClient, InitResultListener listener) {
    }

    public TokenResult getTokenResult() {
        return tokenResult;
    }
}
