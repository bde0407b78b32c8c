// Stand-in for the InsightAR SDK's device check: AR support is answered from the device's own features
// (camera, motion sensors, OpenGL ES 3), its size (cores, Android version) and a list of blocked models.
package com.netease.insightar.base.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.os.Build;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class ArUtils {
    private static final int GLES_3_0 = 0x30000;
    private static final int MIN_CORES = 4;
    private static final int MIN_SDK = 24;
    /* Models the engine is known to fail on; none so far. */
    private static final Set<String> BLOCKED_MODELS = new HashSet<>(Arrays.<String>asList());

    private ArUtils() {
    }

    public static boolean hasRequiredFeatures(Context context) {
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
                || !pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)
                || !pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am == null ? null : am.getDeviceConfigurationInfo();
        return info != null && info.reqGlEsVersion >= GLES_3_0;
    }

    public static boolean isLowEndDevice() {
        return Runtime.getRuntime().availableProcessors() < MIN_CORES || Build.VERSION.SDK_INT < MIN_SDK;
    }

    public static boolean isDeviceBlocked() {
        return BLOCKED_MODELS.contains(Build.MODEL);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isArSupported(Context context) {
        return hasRequiredFeatures(context) && !isLowEndDevice() && !isDeviceBlocked();
    }

    public static boolean hasPermission(Context context, String permission) {
        return context != null
                && context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public static int dp2px(Context context, int dp) {
        return dip2px(context, dp);
    }

    /** A byte count as the cellular warning shows it, e.g. 1572864 as "1.5MB". */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(java.util.Locale.US, "%.1f%s", value, units[unit]);
    }
}
