package com.calbetra.agileplugin;

import android.content.Context;

/** The host app's context for the plugin runtime, set once at the host's start. */
public class AgileHostRuntime {
    private static volatile Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }
}
