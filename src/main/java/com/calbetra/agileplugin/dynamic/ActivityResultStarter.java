/*
 * Launches a proxied activity intent from an Activity through startActivityForResult, so the
 * result returns to that activity under the stored request code. The options bundle is passed
 * through even when null.
 */
package com.calbetra.agileplugin.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ActivityResultStarter implements DynamicProxyHelper.ActivityStarter {
    private final Activity activity;
    private final int requestCode;
    private final Bundle bundle;

    public ActivityResultStarter(Activity activity, int requestCode, Bundle bundle) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.bundle = bundle;
    }

    @Override
    public void start(Intent intent) {
        activity.startActivityForResult(intent, requestCode, bundle);
    }
}
