/*
 * Launches a proxied activity intent from a plain Context. It passes the options bundle only when
 * one was given; with a null bundle it calls the one-argument startActivity.
 */
package com.calbetra.agileplugin.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ContextActivityStarter implements DynamicProxyHelper.ActivityStarter {
    private final Bundle bundle;
    private final Context context;

    public ContextActivityStarter(Bundle bundle, Context context) {
        this.bundle = bundle;
        this.context = context;
    }

    @Override
    public void start(Intent intent) {
        if (bundle != null) {
            context.startActivity(intent, bundle);
        } else {
            context.startActivity(intent);
        }
    }
}
