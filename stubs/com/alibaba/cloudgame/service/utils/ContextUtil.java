// Stand-in for the cloud-game SDK's context holder: the application context handed to the SDK at init.
package com.alibaba.cloudgame.service.utils;

import android.content.Context;

public class ContextUtil {
    private static volatile Context sContext;

    public static void setContext(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
