package com.beldanex.fans.foundation.oauth;

import android.app.Activity;

import com.alipay.sdk.app.OpenAuthTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the Alipay app for an authorization code of the signed-in Alipay user and hands the outcome
 * to the caller as an OAuthLiteResult (auth_code taken from the returned bundle).
 */
public class OAuthService {
    private static final String ALIPAY_APP_ID = "YOUR_ALIPAY_APP_ID";
    // The app's own scheme, through which Alipay returns to this app.
    private static final String RETURN_SCHEME = "beldanex";

    private final Activity activity;

    public OAuthService(Activity activity) {
        this.activity = activity;
    }

    public void openAuthLite(OAuthLiteCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("url", "https://authweb.alipay.com/auth?auth_type=PURE_OAUTH_SDK&app_id=" + ALIPAY_APP_ID
            + "&scope=auth_user&state=init");
        OpenAuthTask task = new OpenAuthTask(activity);
        task.execute(RETURN_SCHEME, OpenAuthTask.BizType.AccountAuth, params,
            (resultCode, memo, bundle) -> callback.onReceive(new OAuthLiteResult(resultCode, memo, bundle)), true);
    }
}
