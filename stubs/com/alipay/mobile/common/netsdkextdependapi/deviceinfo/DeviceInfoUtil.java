// Stand-in for the mPaaS network SDK's device facts: brand and model.
package com.alipay.mobile.common.netsdkextdependapi.deviceinfo;

import android.os.Build;

public final class DeviceInfoUtil {
    private DeviceInfoUtil() {
    }

    public static String getMobileBrand() { return Build.BRAND; }

    public static String getMobileModel() { return Build.MODEL; }
}
