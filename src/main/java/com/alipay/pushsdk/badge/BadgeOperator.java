/*
 * Sets the app icon badge count through the launcher's badge content provider, only on devices
 * detected as PushOsType.HUAWEI. A singleton keeps a per-OS support map seeded with that type as
 * supported. The first call that throws marks it unsupported, so later calls skip the provider. A
 * null context, an empty launch class name or a negative count is logged and ignored.
 */
package com.alipay.pushsdk.badge;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.pushsdk.data.PushOsType;
import com.alipay.pushsdk.thirdparty.PushOsDetector;
import com.alipay.pushsdk.util.log.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @description 角标操作类
 */
public class BadgeOperator {
    private static final String LOG_TAG           = LogUtil.makeLogTag(BadgeOperator.class);

    /**
     * Only one key is stored, so initial capacity 1 suffices; the entry is written in the
     * constructor and on failure.
     */
    private final Map<PushOsType, Boolean> badgeSupport = new HashMap<PushOsType, Boolean>(1);

    private static class Holder {
        private static final BadgeOperator instance = new BadgeOperator();
    }

    public static BadgeOperator getInstance() {
        return Holder.instance;
    }

    private BadgeOperator() {
        badgeSupport.put(PushOsType.HUAWEI, true);
    }

    public void setBadgeNumber(Context context, int badgeNumber, String launchClassName) {
        // A count of zero passes this check and is sent to the provider like any other
        // non-negative value.
        if ((context == null) || (TextUtils.isEmpty(launchClassName)) || (badgeNumber < 0)) {
            LogUtil.e(LOG_TAG, "setBadgeNumber skipped, " +
                    "context: " + context + ", " +
                    "number: " + badgeNumber + ", " +
                    "activityClazz: " + launchClassName);
            return;
        }

        // For any other detected OS type, nothing happens.
        if (PushOsDetector.detectOsType(context) == com.alipay.pushsdk.data.PushOsType.HUAWEI) {
            setHuaweiBadge(context, badgeNumber, launchClassName);
        }
    }

    private void setHuaweiBadge(Context context, int badgeNumber, String launchClassName) {
        if (badgeSupport.get(PushOsType.HUAWEI).equals(Boolean.TRUE)) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("package", context.getPackageName());
                bundle.putString("class", launchClassName);
                bundle.putInt("badgenumber", badgeNumber);
                // Calls the provider method "change_badge" with the package, launch class and
                // count under the keys "package", "class" and "badgenumber".
                context.getContentResolver().call(
                        Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null,
                        bundle);
            } catch (Exception e) {
                LogUtil.e(LOG_TAG, "current huawei phone doesn't support badge: ", e);
                // Once cleared, the flag stays false for the life of the singleton, so no later
                // call retries the provider.
                badgeSupport.put(PushOsType.HUAWEI, false);
            }
        }
    }
}
