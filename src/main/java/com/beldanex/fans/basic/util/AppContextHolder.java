package com.beldanex.fans.basic.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Set;

/**
 * Holds the application context for code that has no context of its own, with the build's debug
 * flags and the app version. BaseUtil.setBaseContext fills it when the application starts.
 */
public class AppContextHolder {
    public static Context context;
    public static boolean isDebug;
    public static boolean debug;
    public static boolean debuggable;
    public static boolean isRelease = true;

    public static void init(Context ctx) {
        if (ctx == null) {
            return;
        }
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        ApplicationInfo info = context.getApplicationInfo();
        debuggable = info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        isDebug = debuggable;
        debug = debuggable;
        isRelease = !debuggable;
    }

    public static Context getContext() {
        return context;
    }

    public static Context context() {
        return context;
    }

    public static Context get() {
        return context;
    }

    public static Context instance() {
        return context;
    }

    public static Context appContext() {
        return context;
    }

    public static Context getAppContext() {
        return context;
    }

    public static Context getBaseContext() {
        return context;
    }

    public static Context getContextOrNull() {
        return context;
    }

    public static Application getApplication() {
        return context instanceof Application ? (Application) context : null;
    }

    /**
     * The app's version name, or "" when it cannot be read.
     */
    public static String version() {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionName == null ? "" : pi.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Compares dotted versions segment by segment as numbers: negative when v1 is older, 0 when
     * equal, positive when newer; missing or non-numeric segments count as 0.
     */
    public static int compareVersion(String v1, String v2) {
        String[] a = TextUtils.isEmpty(v1) ? new String[0] : v1.split("\\.");
        String[] b = TextUtils.isEmpty(v2) ? new String[0] : v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int ret = Integer.compare(segment(a, i), segment(b, i));
            if (ret != 0) {
                return ret;
            }
        }
        return 0;
    }

    private static int segment(String[] parts, int i) {
        try {
            return Integer.parseInt(parts[i].trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * The uri's query parameters as a string bundle; null when there are none.
     */
    public static Bundle uriToBundle(Uri uri) {
        if (uri == null) {
            return null;
        }
        Set<String> names = uri.getQueryParameterNames();
        if (names == null || names.isEmpty()) {
            return null;
        }
        Bundle bundle = new Bundle();
        for (String name : names) {
            bundle.putString(name, uri.getQueryParameter(name));
        }
        return bundle;
    }
}
