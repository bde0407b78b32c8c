/*
 * Lazily creates one RtsServiceImpl for the process and returns that same instance on every later
 * call. It uses a check outside a lock and a second check inside it.
 */
package com.alipay.mobile.streamingrpc.rts.api;

import com.alipay.mobile.streamingrpc.rts.RtsServiceImpl;

/**
 * RtsServiceFactory是获取rts服务接口的工厂类,其为进程内的单例;
 */
public class RtsServiceFactory {
    private static final String TAG = "RtsServiceFactory";

    private static final String DEFAULT_CLASS_NAME = "com.alipay.mobile.streamingrpc.rts.RtsServiceImpl";

    private static volatile RtsService singleton;

    public static final RtsService getRtsService() {
        // Fast path: once the instance exists, it is returned without taking the lock.
        RtsService svr = singleton;
        if (svr != null) {
            return svr;
        }

        // Re-checked under the class lock so that two threads racing past the first check create
        // only one instance.
        synchronized (RtsServiceFactory.class) {
            if (singleton != null) {
                return singleton;
            }

            svr = new RtsServiceImpl();
            singleton = svr;
            return svr;
        }
    }
}
