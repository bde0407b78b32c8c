// Stand-in for the xmedia SDK's PermissionHelper: asks the application context whether a
// permission is granted.
package com.alipay.xmedia.common.biz.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionHelper {
    public static boolean hasPermission(String permission) {
        Context context = AppUtils.getApplicationContext();
        return context != null
                && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
