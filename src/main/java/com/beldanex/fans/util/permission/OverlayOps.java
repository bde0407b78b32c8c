/*
 * The vendor helpers call checkOp to read the overlay app-op and open to start their own settings
 * screen; open turns to the app's details page when the vendor screen is missing or refused.
 */
package com.beldanex.fans.util.permission;

import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * What the vendor helpers share: the overlay app-op of this app, and opening a settings screen
 * (the vendor's, else the app's own details page).
 */
class OverlayOps {
    /** AppOpsManager.OP_SYSTEM_ALERT_WINDOW. */
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    static boolean checkOp(Context context) {
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            // checkOp(int, int, String) is found by reflection, and any failure to find or invoke
            // it counts as not granted.
            Method checkOp = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            // Outside a binder call, Binder.getCallingUid gives the app's own uid.
            int mode = (Integer) checkOp.invoke(manager, OP_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(), context.getPackageName());
            // Only MODE_ALLOWED answers true; ignored, errored and default modes all give false.
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return false;
        }
    }

    static void open(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
            details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(details);
        }
    }
}
