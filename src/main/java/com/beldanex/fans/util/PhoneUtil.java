package com.beldanex.fans.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.List;

/**
 * Device and process facts: the process the code runs in, the app's version name, the device model,
 * and the way to the app's system settings page.
 */
public class PhoneUtil {

    /**
     * The main process carries the package name as its process name; push and other services run
     * in processes named "package:suffix".
     */
    public static boolean isMainProcess(Context context) {
        String processName = getProcessName(context);
        return processName == null || TextUtils.equals(processName, context.getPackageName());
    }

    public static String getProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }

    /**
     * The version name as the package declares it, e.g. "1.5.7.240101"; "" when unknown.
     */
    public static String getFullVersionName(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionName == null ? "" : pi.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The first three parts of the version name, e.g. "1.5.7" for "1.5.7.240101".
     */
    public static String getTruncatedVersionName(Context context) {
        String full = getFullVersionName(context);
        String[] parts = full.split("\\.");
        if (parts.length <= 3) {
            return full;
        }
        return parts[0] + "." + parts[1] + "." + parts[2];
    }

    public static String getDevicesModel() {
        return Build.MODEL;
    }

    /**
     * Opens the app's page in the system settings (for permissions the user denied for good).
     */
    public static void goToAppSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
