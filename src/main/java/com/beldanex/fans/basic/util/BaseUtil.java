/*
 * Holds process-wide static references (base context, application, QuinoxlessApplicationLike, a
 * debug flag) for other helpers to read. It also offers small stateless helpers: turning URI query
 * parameters into a Bundle, checking the mPaaS workspace for an online environment, comparing
 * dotted versions and reading device details. isOnline and getDeviceModel read the stored base
 * context, so setBaseContext should run before them.
 */
package com.beldanex.fans.basic.util;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.alipay.mobile.framework.quinoxless.QuinoxlessApplicationLike;
import com.mpaas.mpaasadapter.api.MpaasPropertiesUtil;

import java.util.Set;

/**
 * @Des 基础util
 */
public class BaseUtil {
    private static Context baseContext;

    private static Application application;

    private static QuinoxlessApplicationLike quinoxlessApplicationLike;

    public static boolean isDebug;

    public static Context getBaseContext() {
        return baseContext;
    }

    public static void setBaseContext(Context baseContext) {
        BaseUtil.baseContext = baseContext;
        // Besides storing the context, it hands it to AppContextHolder, so both holders get the
        // same context.
        AppContextHolder.init(baseContext);
    }

    public static Application getApplication() {
        return application;
    }

    public static void setApplication(Application application) {
        BaseUtil.application = application;
        // Each call resets the debug flag to false, whatever it held before.
        isDebug = false;
    }

    public static void setQuinoxlessApplicationLike(QuinoxlessApplicationLike quinoxlessApplicationLike) {
        BaseUtil.quinoxlessApplicationLike = quinoxlessApplicationLike;
    }

    public static QuinoxlessApplicationLike getQuinoxlessApplicationLike() {
        return quinoxlessApplicationLike;
    }

    /**
     * Returns null for a null URI and for a URI with no query parameters, so callers get either
     * null or a non-empty Bundle whose values are all Strings.
     */
    public static Bundle parseUrlData(Uri uri) {
        if (null != uri) {
            Set<String> names = uri.getQueryParameterNames();
            if (null != names && names.size() > 0) {
                Bundle bundle = new Bundle();
                for (String name : names) {
                    if (null != name) {
                        bundle.putString(name, uri.getQueryParameter(name));
                    }
                }
                return bundle;
            }
        }
        return null;
    }

    /**
     * @Des 判断当前版本是否为线上环境。
     * @return 如果为线上版本，则返回为true，否则为false
     */
    public static boolean isOnline() {
        String env = MpaasPropertiesUtil.getWorkSpaceId(BaseUtil.getBaseContext());
        if (TextUtils.isEmpty(env)) {
            return false;
        }
        //pre、prod、gray 均视为线上环境
        return env.equals("pre") || env.equals("prod") || env.equals("gray");
    }

    /**
     * @Des 比较app1和app2的版本大小
     * @return 0:相等，1：app1大，-1：app2大
     */
    public static int compareAppVersion(String app1, String app2) {
        // Null or empty input becomes "0" and segments are compared numerically from left to
        // right. For example, "1.2" against "1.10" compares 2 with 10 and returns -1, while "1.0"
        // against "1" is 0 because the missing segment counts as 0.
        app1 = flushVersion(app1);
        app2 = flushVersion(app2);
        String[] split1 = app1.split("\\.");
        String[] split2 = app2.split("\\.");

        int ret = 0;
        for (int i = 0; i < Math.max(split1.length, split2.length); i++) {
            int split1Int = getVersionItem(split1, i);
            int split2Int = getVersionItem(split2, i);
            ret = Integer.compare(split1Int, split2Int);
            if (ret != 0) {
                return ret;
            }
        }
        return ret;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        String model;
        // On API 25 and up with a context set, it reads the "device_name" global setting instead
        // of joining brand and model.
        if (Build.VERSION.SDK_INT >= 25 && getBaseContext() != null) {
            model = Settings.Global.getString(getBaseContext().getContentResolver(), "device_name");
        } else {
            model = Build.BRAND + "-" + Build.MODEL;
        }
        return model;
    }


    private static String flushVersion(String version) {
        return TextUtils.isEmpty(version) ? "0" : version;
    }


    /**
     * An out-of-range index and a non-numeric part both give 0, which pads the shorter version
     * with zeros.
     */
    private static int getVersionItem(String[] split, int i) {
        try {
            return Integer.parseInt(split[i]);
        } catch (NumberFormatException e) {
            return 0;
        } catch (IndexOutOfBoundsException e) {
            return 0;
        }
    }

}
