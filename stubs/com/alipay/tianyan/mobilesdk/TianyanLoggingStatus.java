// Stand-in for the mPaaS monitoring (Tianyan) status: whether the app is in the background, by
// the system's importance of this process.
package com.alipay.tianyan.mobilesdk;

import android.app.ActivityManager;

public class TianyanLoggingStatus {
    public static boolean isMonitorBackground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
