// Stand-in for the xmedia SDK's AppUtils: the process's application context (read from the
// running ActivityThread, as the host framework has set it up), its version name and native library loading.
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

    /** The app's version name, or "" when it cannot be read. */
    public static String getVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    public static void loadLibrary(String libName) {
        System.loadLibrary(libName);
    }
}
