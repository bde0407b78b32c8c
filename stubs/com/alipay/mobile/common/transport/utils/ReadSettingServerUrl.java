// Stand-in for the mPaaS transport's gateway address setting. The RPC gateway is, in this order:
// the URL set at run time (setCustGwURL), the system property "mobilegw.url", the manifest's
// <meta-data android:name="mobilegw.url">, else this machine (http://127.0.0.1:8080/).
package com.alipay.mobile.common.transport.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class ReadSettingServerUrl {
    public static final String GW_KEY = "mobilegw.url";
    public static final String DEFAULT_GW_URL = "http://127.0.0.1:8080/";
    private static final ReadSettingServerUrl INSTANCE = new ReadSettingServerUrl();

    private volatile String custGwURL;

    public static ReadSettingServerUrl getInstance() {
        return INSTANCE;
    }

    public void setCustGwURL(String url) {
        custGwURL = url;
    }

    public String getGWFURL(Context context) {
        if (!TextUtils.isEmpty(custGwURL)) {
            return custGwURL;
        }
        return setting(context, GW_KEY, DEFAULT_GW_URL);
    }

    /** A setting: the system property of that key, else the manifest's meta-data of that name, else the default. */
    public static String setting(Context context, String key, String defaultValue) {
        String property = System.getProperty(key);
        if (!TextUtils.isEmpty(property)) {
            return property;
        }
        if (context != null) {
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                String meta = info.metaData == null ? null : info.metaData.getString(key);
                if (!TextUtils.isEmpty(meta)) {
                    return meta;
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return defaultValue;
    }

    /** A value from the settings provider at uri (first column of the first row), else the default. */
    public String getValue(Context context, String uri, String defaultValue) {
        try (Cursor cursor = context.getContentResolver().query(Uri.parse(uri), null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                return cursor.getString(0);
            }
        } catch (RuntimeException ignored) {
        }
        return defaultValue;
    }
}
