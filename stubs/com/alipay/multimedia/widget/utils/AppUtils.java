// Stand-in for the mPaaS multimedia widgets' service lookup: the service registered with the
// framework under the interface's name; the multimedia file service is created and registered on
// first use when nothing is there.
package com.alipay.multimedia.widget.utils;

import com.alipay.android.phone.mobilecommon.multimedia.api.MultimediaFileService;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;

public class AppUtils {
    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> clazz) {
        MicroApplicationContext context = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
        T service = context.findServiceByInterface(clazz.getName());
        if (service == null && clazz == MultimediaFileService.class) {
            service = (T) new MultimediaFileService(LauncherApplicationAgent.getInstance().getApplicationContext());
            context.registerService(clazz.getName(), service);
        }
        return service;
    }
}
