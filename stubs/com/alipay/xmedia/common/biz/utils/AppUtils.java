// Stand-in for the xmedia SDK's AppUtils: the process's application context (read from the
// running ActivityThread, as the host framework has set it up) and native library loading.
package com.alipay.xmedia.common.biz.utils;

import android.content.Context;

public class AppUtils {
    public static Context getApplicationContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app instanceof Context ? (Context) app : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static void loadLibrary(String libName) {
        System.loadLibrary(libName);
    }
}
