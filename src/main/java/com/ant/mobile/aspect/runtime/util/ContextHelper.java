/*
 * Holds the application context handed to AntMobileAspectRuntime.init for the managers that need
 * one later.
 */
package com.ant.mobile.aspect.runtime.util;

import android.content.Context;

public class ContextHelper {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }
}
