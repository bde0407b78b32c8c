// Stand-in for the mPaaS transport's helpers: whether the app is debuggable or in front, which gateway
// environment a URL names, and the top domain (last two host labels) of a URL.
package com.alipay.mobile.common.transport.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import java.net.URL;

public final class MiscUtils {
    private MiscUtils() {
    }

    public static boolean isDebugger(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isAtFrontDesk(Context context) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    public static boolean isTestUrl(URL url) {
        return url != null && (url.getHost().contains("test") || url.getHost().endsWith(".net"));
    }

    public static boolean isPreUrl(URL url) {
        return url != null && url.getHost().contains("pre");
    }

    public static boolean isOnlineUrl(URL url) {
        return url != null && !isTestUrl(url) && !isPreUrl(url);
    }

    public static String getTopDomain(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return null;
        }
        String[] labels = host.split("\\.");
        return labels.length <= 2 ? host : labels[labels.length - 2] + "." + labels[labels.length - 1];
    }
}
