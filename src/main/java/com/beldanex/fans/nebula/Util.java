/*
 * Static helpers for Nebula H5 packages. They read a package's version from the app provider,
 * check whether that version is installed or available, keep the main package version in shared
 * preferences, and bring the public package to its fixed version. Version checks go through
 * MPaaSNebula's H5AppProvider, while updatePublicH5Package() gets its provider from H5Utils.
 */
package com.beldanex.fans.nebula;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.android.phone.mobilesdk.storage.sp.APSharedPreferences;
import com.alipay.android.phone.mobilesdk.storage.sp.SharedPreferencesManager;
import com.alipay.mobile.nebula.appcenter.download.H5DownloadRequest;
import com.alipay.mobile.nebula.appcenter.model.AppInfo;
import com.alipay.mobile.nebula.provider.H5AppProvider;
import com.alipay.mobile.nebula.util.H5Utils;
import com.mpaas.nebula.adapter.api.MPNebula;
import com.mpaas.nebula.adapter.api.MPaaSNebula;
import com.mpaas.nebula.adapter.api.MpaasNebulaDownloadCallback;

public class Util {

    public static final String MAIN_PACKAGE_APP_ID = "68687967";
    public static final String PUBLIC_PACKAGE_APP_ID = "99999999";
    public static final String QUBE_APP_ID = "68688033";

    public static final String PUBLIC_PACKAGE_VERSION = "1.1.1.4";

    public static final String SHARED_PREFERENCE_NAME_H5_PACKAGE_INFO = "H5_PACKAGE_INFO";
    public static final String SHARED_PREFERENCE_KEY_MAIN_PACKAGE_VERSION = "MAIN_PACKAGE_VERSION";

    public static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA4A6KX77S32A8wBEfbePklpJsR78jPaF5V53Y6CosgZ+4LGUk6Ze+hTWu9EdH/Zdrw9QMz6wbgdws65vaKpvr9gi5iOSyVv0DRpSOc8h64Tv9icUwE0vWjRaAqBHoOBuzRqMJlpF+EPy2O+w8fEavEKeuUmaeZA9EjM3CPAyjYW0a5msHdPLMNZiOX9bjqIY+VWzQQM3zKNMuYaK0Klu1EhUqR+TDYX1vqbmP2/+lPZd5Dcf0KdEsQJg8YTCCMtldtjqf4ae7vTPrDulxL4Ps23LycpeLs3uJIYpxtYQBaj9hHdNillYyPSbZvzozxReri9lY4gwDLTvMoNoenNL1awIDAQAB";

    /**
     * Returns "" when the provider has no AppInfo for the id.
     */
    public static String getH5PackageVersion(String packageId) {
        H5AppProvider provider = MPaaSNebula.getInstance().getH5AppProvider();
        AppInfo appInfo = provider.getAppInfo(packageId);
        String mainPackageVersion = "";
        if (appInfo != null) {
            mainPackageVersion = appInfo.version;
        }
        return mainPackageVersion;
    }

    /**
     * An empty version short-circuits to true, so a package the provider has no record for counts
     * as installed.
     */
    public static boolean isNewestPackageInstalled(String packageId) {
        String remoteVersion = getH5PackageVersion(packageId);
        if (!TextUtils.isEmpty(remoteVersion)) {
            H5AppProvider provider = MPaaSNebula.getInstance().getH5AppProvider();
            return provider.isInstalled(packageId, remoteVersion);
        }
        return true;
    }

    /**
     * As in isNewestPackageInstalled(), an unknown package counts as available.
     */
    public static boolean isNewestPackageAvailable(String packageId) {
        String remoteVersion = getH5PackageVersion(packageId);
        if (!TextUtils.isEmpty(remoteVersion)) {
            H5AppProvider provider = MPaaSNebula.getInstance().getH5AppProvider();
            return provider.isAvailable(packageId, remoteVersion);
        }
        return true;
    }

    /**
     * Stores "" if the main package has no AppInfo. The version is read again for the log, so the
     * logged value comes from a second lookup.
     */
    public static void setMainPackageVersion(Context context) {
        if (context == null) {
            return;
        }
        APSharedPreferences sp = SharedPreferencesManager.getInstance(context, SHARED_PREFERENCE_NAME_H5_PACKAGE_INFO);
        sp.putString(SHARED_PREFERENCE_KEY_MAIN_PACKAGE_VERSION, getH5PackageVersion(MAIN_PACKAGE_APP_ID));
        sp.commit();

        Log.e("NebulaUtil", "setMainPackageVersion: " + Util.getH5PackageVersion(MAIN_PACKAGE_APP_ID));
    }

    /**
     * Returns "" for a null context or when setMainPackageVersion() has never stored a value.
     */
    public static String getMainPackageVersion(Context context) {
        if (context == null) {
            return "";
        }
        String version = SharedPreferencesManager.getInstance(context, SHARED_PREFERENCE_NAME_H5_PACKAGE_INFO)
                .getString(SHARED_PREFERENCE_KEY_MAIN_PACKAGE_VERSION, "");
        Log.e("NebulaUtil", "getMainPackageVersion: " + version);
        return version;
    }

    /**
     * Checks the fixed PUBLIC_PACKAGE_VERSION, not the provider's version. If that version is
     * available but not installed, it is installed. If it is not available, it is downloaded and
     * installed in the callback. If it is available and installed, nothing happens.
     */
    public static void updatePublicH5Package() {
        H5AppProvider provider = (H5AppProvider) H5Utils.getProvider(H5AppProvider.class.getName());
        provider.getAppInfo(PUBLIC_PACKAGE_APP_ID);
        boolean installed = provider.isInstalled(PUBLIC_PACKAGE_APP_ID, PUBLIC_PACKAGE_VERSION);
        if (provider.isAvailable(PUBLIC_PACKAGE_APP_ID, PUBLIC_PACKAGE_VERSION)) {
            if (!installed) {
                MPNebula.installApp(PUBLIC_PACKAGE_APP_ID, null);
            }
        } else {
            MPNebula.downloadApp(PUBLIC_PACKAGE_APP_ID, new MpaasNebulaDownloadCallback() {
                @Override
                public void onFinish(H5DownloadRequest request, String inputPath) {
                    // The superclass handling runs before the install starts.
                    super.onFinish(request, inputPath);
                    MPNebula.installApp("99999999", null);
                }
            });
        }
    }
}
