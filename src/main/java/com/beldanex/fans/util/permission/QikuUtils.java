/*
 * Checks the overlay app-op through OverlayOps and asks for it by opening the security centre's
 * entry activity with this package name; OverlayOps falls back to the app details page when that
 * fails.
 */
package com.beldanex.fans.util.permission;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Overlay permission on this vendor's ROM: the app-op, and 360 OS's security centre.
 */
public class QikuUtils {

    public static boolean checkFloatWindowPermission(Context context) {
        return OverlayOps.checkOp(context);
    }

    public static void applyPermission(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.qihoo360.mobilesafe", "com.qihoo360.mobilesafe.ui.index.AppEnterActivity"));
        intent.putExtra("packageName", context.getPackageName());
        OverlayOps.open(context, intent);
    }
}
