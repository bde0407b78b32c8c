package com.beldanex.fans.basic.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Facts about the installed build.
 */
public class BuildUtil {

    /** Whether the app is a debuggable build. */
    public static boolean isDebugBuild() {
        Context context = AppContextHolder.getContextOrNull();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
