// Stand-in for the mPaaS properties reader: the app's mPaaS settings (workspace id, app id, app
// key, gateways...) from the <meta-data> of the manifest's <application> tag, cached after the
// first read.
package com.alipay.mobile.common.logging.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MpaasPropertiesUtil {
    public static final String KEY_WORKSPACE_ID = "workspaceId";
    public static final String KEY_APP_ID = "appId";
    public static final String KEY_APP_KEY = "appKey";

    /** The cache of the manifest's values; the app's MpaasConfigManager reaches it by the name "a". */
    private static Map<String, String> a;

    public static synchronized String getKeyFromManifest(Context context, String key) {
        if (a == null) {
            if (context == null) {
                return null;
            }
            Map<String, String> values = new ConcurrentHashMap<>();
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle meta = info.metaData;
                if (meta != null) {
                    for (String name : meta.keySet()) {
                        Object value = meta.get(name);
                        if (value != null) {
                            values.put(name, String.valueOf(value));
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            a = values;
        }
        return key == null ? null : a.get(key);
    }

    public static String getWorkspaceId(Context context) {
        return getKeyFromManifest(context, KEY_WORKSPACE_ID);
    }

    public static String getAppID(Context context) {
        return getKeyFromManifest(context, KEY_APP_ID);
    }

    public static String getAppKey(Context context) {
        return getKeyFromManifest(context, KEY_APP_KEY);
    }
}
