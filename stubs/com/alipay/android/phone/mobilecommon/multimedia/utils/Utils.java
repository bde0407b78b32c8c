// Stand-in for the mPaaS multimedia SDK's Utils: finds a framework service by its interface, gives
// the app context, and runs work off the caller's thread.
package com.alipay.android.phone.mobilecommon.multimedia.utils;

import android.content.Context;

import com.alipay.mobile.framework.LauncherApplicationAgent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Utils {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static Context getContext() {
        return LauncherApplicationAgent.getInstance().getApplicationContext();
    }

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }

    public static <T> T getService(Class<T> serviceClass) {
        return LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(serviceClass.getName());
    }
}
