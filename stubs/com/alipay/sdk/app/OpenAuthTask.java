// Stand-in for the Alipay SDK's app-to-app authorization task (OpenAuthTask): the Alipay app is
// not available here, so every request answers "cancelled" through the callback, on the main thread.
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class OpenAuthTask {
    public static final int OK = 9000;
    public static final int USER_CANCEL = 6001;

    public enum BizType {
        AccountAuth
    }

    public interface Callback {
        void onResult(int resultCode, String memo, Bundle bundle);
    }

    private final Activity activity;

    public OpenAuthTask(Activity activity) {
        this.activity = activity;
    }

    public void execute(String scheme, BizType bizType, Map<String, String> params, Callback callback,
        boolean showLoading) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(USER_CANCEL, "cancelled", new Bundle()));
    }
}
