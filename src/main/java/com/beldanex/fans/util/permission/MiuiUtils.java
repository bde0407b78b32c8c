/*
 * Both permission calls go through OverlayOps, so a missing editor falls back to the app details
 * page; isAfterMiuiV8 answers false off MIUI, where RomUtils gives -1 as the version.
 */
package com.beldanex.fans.util.permission;

import android.content.Context;
import android.content.Intent;

/**
 * Overlay permission on MIUI: the app-op, and MIUI's own permission editor.
 */
public class MiuiUtils {

    public static boolean isAfterMiuiV8() {
        return RomUtils.getMiuiVersion() >= 8;
    }

    public static boolean checkFloatWindowPermission(Context context) {
        return OverlayOps.checkOp(context);
    }

    public static void applyMiuiPermission(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        OverlayOps.open(context, intent);
    }
}
