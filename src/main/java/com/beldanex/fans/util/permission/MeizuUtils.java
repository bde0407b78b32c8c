package com.beldanex.fans.util.permission;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Overlay permission on this vendor's ROM: the app-op, and Flyme's app security page.
 */
public class MeizuUtils {

    public static boolean checkFloatWindowPermission(Context context) {
        return OverlayOps.checkOp(context);
    }

    public static void applyPermission(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity"));
        intent.putExtra("packageName", context.getPackageName());
        OverlayOps.open(context, intent);
    }
}
