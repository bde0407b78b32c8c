// Stand-in for the push SDK's PushOsDetector: the ROM family by the device's manufacturer.
package com.alipay.pushsdk.thirdparty;

import android.content.Context;
import android.os.Build;

import com.alipay.pushsdk.data.PushOsType;

public class PushOsDetector {
    public static PushOsType detectOsType(Context context) {
        String m = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (m.contains("huawei") || m.contains("honor")) {
            return PushOsType.HUAWEI;
        }
        if (m.contains("xiaomi")) {
            return PushOsType.XIAOMI;
        }
        if (m.contains("oppo")) {
            return PushOsType.OPPO;
        }
        if (m.contains("vivo")) {
            return PushOsType.VIVO;
        }
        if (m.contains("meizu")) {
            return PushOsType.MEIZU;
        }
        return PushOsType.OTHER;
    }
}
