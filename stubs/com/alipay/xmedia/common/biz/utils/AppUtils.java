// Stand-in for the xmedia SDK's AppUtils: the process's application context (read from the
// running ActivityThread, as the host framework has set it up) and native library loading.
package com.alipay.xmedia.common.biz.utils;

import android.content.Context;

public class AppUtils {
    private static Context sContext;

    public static synchronized Context getApplicationContext() {
        if (sContext == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                if (app instanceof Context) {
                    sContext = (Context) app;
                }
            } catch (Throwable ignored) {
            }
        }
        return sContext;
    }

    public static void loadLibrary(String libName) {
        System.loadLibrary(libName);
    }
}
