/*
 * Clears cached data for one H5 app whenever the installed app version differs from the one
 * recorded in the app_info preferences group. It then records the new version, so the clearing
 * runs once per upgrade. A first run counts as a change because the stored default is empty.
 */
package com.beldanex.fans.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alipay.android.phone.mobilesdk.storage.sp.APSharedPreferences;
import com.alipay.android.phone.mobilesdk.storage.sp.SharedPreferencesManager;
import com.beldanex.fans.basic.util.StringUtils;
import com.mpaas.nebula.adapter.api.MPNebula;

public class H5AppUtil {

    private static final String GROUP = "app_info";
    private static final String APP_VERSION = "app_version";

    public static void clearH5App(Context context) {
        if (context == null) {
            return;
        }

        APSharedPreferences preferences = SharedPreferencesManager.getInstance(context, GROUP);
        if (preferences == null) {
            return;
        }
        String oldVersion = preferences.getString(APP_VERSION, "");
        String newVersion = getAppVersion(context);
        // An empty version name, as returned when package info can't be read, skips both the
        // clearing and the write.
        if (!StringUtils.isEmpty(newVersion) && !StringUtils.equals(newVersion, oldVersion)) {
            MPNebula.deleteAppInfo("68687967");
            preferences.putString(APP_VERSION, getAppVersion(context));
            // The version is committed only after deleteAppInfo has returned, so later calls with
            // the same version don't clear again.
            preferences.commit();
        }
    }

    private static String getAppVersion(Context context) {
        String versionName = "";

        if (context == null) {
            return versionName;
        }

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionName;
    }
}
