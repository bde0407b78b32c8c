// Stand-in for the multimedia widgets' app helper: a service of the framework's registry, by its interface.
package com.alipay.multimedia.widget.utils;

import com.alipay.mobile.framework.LauncherApplicationAgent;

public class AppUtils {
    public static <T> T getService(Class<T> clazz) {
        return LauncherApplicationAgent.getInstance().getMicroApplicationContext()
            .findServiceByInterface(clazz.getName());
    }
}
