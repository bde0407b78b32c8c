// Stand-in for the mPaaS beehive debug flag: true when the app is built debuggable.
package com.alipay.mobile.beehive.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.alipay.mobile.framework.LauncherApplicationAgent;

public class DebugUtil {
    public static boolean isDebug() {
        Context context = LauncherApplicationAgent.getInstance().getApplicationContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
