/*
 * Reports whether runtime permissions are held, in a way that depends on both the device API level
 * and the app's targetSdkVersion. filterDeniedPermissions does the work: below API 23 it reports
 * nothing denied, and for a target below 23 it asks PermissionChecker. Otherwise it reads
 * WRITE_SETTINGS and SYSTEM_ALERT_WINDOW from Settings and all other permissions from
 * ActivityCompat, adding a Manufacturer check on flagged devices. checkPermissions asks it for
 * every status, while both isGranted overloads ask only for denials and treat an empty result as
 * all granted; the deprecated checkPermission repeats the same decision for one permission.
 */
package com.beldanex.fans.basic.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.ArrayMap;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Android 6.0 运行权限检查兼容类
 */
public class PermissionCompat {

    protected static final String TAG = "runtimepermission";

    /**
     * These values equal PackageManager.PERMISSION_GRANTED and PackageManager.PERMISSION_DENIED,
     * so results can be compared with either set of constants.
     */
    public static final int PERMISSION_GRANTED = 0;
    public static final int PERMISSION_DENIED = -1;

    /**
     * Storage write, storage read and phone-state permissions, held as one array that fits the
     * varargs check methods.
     */
    public final static String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};

    /**
     * 权限被永久拒绝
     */
    public static final int PERMISSION_DENIED_FOREVER = -2;

    // 权限映射表
    private static final ArrayMap<String, String> PERMISSION_MAPPING = new ArrayMap<>();

    private static Method sMethod;

    // 反射缓存
    private static ArrayMap<String, Field> sFieldCache = new ArrayMap<>();

    static {
        PERMISSION_MAPPING.put(Manifest.permission.READ_CONTACTS, "OP_READ_CONTACTS");
        PERMISSION_MAPPING.put(Manifest.permission.CAMERA, "OP_CAMERA");
        PERMISSION_MAPPING.put(Manifest.permission.WRITE_SETTINGS, "OP_WRITE_SETTINGS");
        PERMISSION_MAPPING.put(Manifest.permission.ACCESS_COARSE_LOCATION, "OP_COARSE_LOCATION");
        PERMISSION_MAPPING.put(Manifest.permission.ACCESS_FINE_LOCATION, "OP_FINE_LOCATION");
        PERMISSION_MAPPING.put(Manifest.permission.VIBRATE, "OP_VIBRATE");
        PERMISSION_MAPPING.put(Manifest.permission.SYSTEM_ALERT_WINDOW, "OP_SYSTEM_ALERT_WINDOW");
        PERMISSION_MAPPING.put(Manifest.permission.RECORD_AUDIO, "OP_RECORD_AUDIO");
        PERMISSION_MAPPING.put(Manifest.permission.WAKE_LOCK, "OP_WAKE_LOCK");
    }

    /**
     * 权限是否存在（已授予）
     *
     * @param context     上下文
     * @param permissions 权限
     * @return 权限状态列表
     */
    public static ArrayMap<String, Integer> checkPermissions(Context context, String... permissions) {
        return filterDeniedPermissions(context, false, permissions);
    }

    /**
     * 权限是否存在（已授予）
     *
     * @param context    上下文
     * @param permission 权限
     * @return -1发现未授予权限，0已有权限
     */
    @Deprecated
    public static int checkPermission(Context context, String permission) {
        // A null name is rejected up front; a null context would instead fail on the next line.
        if (permission == null) {
            throw new IllegalArgumentException("permission should not be null !");
        }

        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;

        // 4.3或以前，发布权限
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Every API level below 23 returns granted without checking, since those releases
            // grant manifest permissions at install time.
            return PERMISSION_GRANTED;
        }

        // 4.4~6.0，以前方法
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return PERMISSION_GRANTED;
        }

        // 6.0及以上，targetSdkVersion<23,以前方法
        if (targetSdkVersion < Build.VERSION_CODES.M) {
            // For legacy-target apps PermissionChecker also reports app-op denials with a separate
            // negative code, so anything other than granted maps to PERMISSION_DENIED.
            if (PermissionChecker.checkSelfPermission(context, permission) != PermissionChecker.PERMISSION_GRANTED) {
                return PERMISSION_DENIED;
            } else {
                return PERMISSION_GRANTED;
            }
        } else {
            // 6.0及以上需要特殊处理
            if (Manifest.permission.WRITE_SETTINGS.equals(permission)) {
                // Reached only on API 23 or later, where Settings.System.canWrite and
                // Settings.canDrawOverlays exist; these special-access permissions are read from
                // those calls rather than from checkSelfPermission.
                return (!Settings.System.canWrite(context)) ? PERMISSION_DENIED : PERMISSION_GRANTED;
            } else if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
                return (!Settings.canDrawOverlays(context)) ? PERMISSION_DENIED : PERMISSION_GRANTED;
            } else {
                // 其他权限
                if (ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED)
                    return PERMISSION_DENIED;

                // 如果是Meizu等特殊定制的手机需要特殊处理
                if (isAbnormalRom()) {
                    // A permission the platform reports as granted is checked again through
                    // Manufacturer on flagged devices and can still come back denied.
                    return Manufacturer.isGranted(context, permission) ? PERMISSION_GRANTED : PERMISSION_DENIED;
                }

                return PERMISSION_GRANTED;
            }
        }
    }

    /**
     * 获取权限状态列表，fast为true时只返回未授予的权限
     */
    private static ArrayMap<String, Integer> filterDeniedPermissions(Context context, boolean fast, String... permissions) {
        // Keys are permission names, so a duplicate in the input collapses to one entry. Example:
        // with CAMERA granted and WRITE_SETTINGS not writable, fast gives {WRITE_SETTINGS=-1}, and
        // non-fast gives {CAMERA=0, WRITE_SETTINGS=-1}.
        ArrayMap<String, Integer> errorList = new ArrayMap<>();

        // Null or empty input yields an empty map, which isGranted reads as all granted.
        if (permissions == null || permissions.length == 0) {
            return errorList;
        }

        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;

        // 4.3或以前，发布权限
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Below API 23 the map stays empty even when fast is false, so checkPermissions then
            // returns no entries at all rather than entries of 0.
            return errorList;
        }

        // 4.4~6.0，以前方法
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            return errorList;
        }

        // 6.0及以上，targetSdkVersion<23,以前方法
        for (String permission : permissions) {
            if (targetSdkVersion < Build.VERSION_CODES.M) {
                if (PermissionChecker.checkSelfPermission(context, permission) != PermissionChecker.PERMISSION_GRANTED) {
                    // The legacy-target branch records only denials, whatever fast is, so
                    // checkPermissions leaves granted permissions out of the map here.
                    errorList.put(permission, PERMISSION_DENIED);
                }
            } else {
                // 6.0及以上需要特殊处理
                if (Manifest.permission.WRITE_SETTINGS.equals(permission)) {
                    if (!Settings.System.canWrite(context)) {
                        errorList.put(Manifest.permission.WRITE_SETTINGS, PERMISSION_DENIED);
                    } else if (!fast) {
                        errorList.put(Manifest.permission.WRITE_SETTINGS, PERMISSION_GRANTED);
                    }
                } else if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
                    if (!Settings.canDrawOverlays(context)) {
                        errorList.put(Manifest.permission.SYSTEM_ALERT_WINDOW, PERMISSION_DENIED);
                    } else if (!fast) {
                        errorList.put(Manifest.permission.SYSTEM_ALERT_WINDOW, PERMISSION_GRANTED);
                    }
                } else {
                    // 其他权限
                    // 检查当前权限
                    if (ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                        errorList.put(permission, PERMISSION_DENIED);
                    } else {
                        // 如果是Meizu等特殊定制的手机需要特殊处理
                        if (isAbnormalRom() && !Manufacturer.isGranted(context, permission)) {
                            errorList.put(permission, PERMISSION_DENIED);
                        } else if (!fast) {
                            // 已有权限
                            errorList.put(permission, PERMISSION_GRANTED);
                        }
                    }
                }
            }
        }

        return errorList;
    }

    /**
     * True when any of Manufacturer's three vendor checks matches the current device.
     */
    private static boolean isAbnormalRom() {
        return Manufacturer.isMeizu() || Manufacturer.isVivo() || Manufacturer.isOppo();
    }

    /**
     * 检查权限是否都授予了
     *
     * @param context     上下文
     * @param permissions 权限列表
     * @return true：都授予了
     */
    public static boolean isGranted(Context context, String... permissions) {
        // Fast mode stores only denials, so an empty map means nothing was denied; this also
        // returns true for no permissions and on any API below 23.
        return filterDeniedPermissions(context, true, permissions).isEmpty();
    }

    /**
     * 检查权限是否都授予了
     * 已废弃，请使用{@link PermissionCompat#isGranted(Context, String...)}
     *
     * @param activity    活动引用
     * @param permissions 权限列表
     * @return true：都授予了
     */
    @Deprecated
    public static boolean isGranted(Activity activity, String... permissions) {
        // Behaves exactly like the Context overload, since the Activity is passed through as its
        // Context.
        return filterDeniedPermissions(activity, true, permissions).isEmpty();
    }
}
