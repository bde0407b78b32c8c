// Stand-in for the mPaaS multimedia SDK's Utils: finds a framework service by its interface.
package com.alipay.android.phone.mobilecommon.multimedia.utils;

import com.alipay.mobile.framework.LauncherApplicationAgent;

public class Utils {
    public static <T> T getService(Class<T> serviceClass) {
        return LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(serviceClass.getName());
    }
}
