// Stand-in for the mPaaS (Quinox) reflection helper: calls a static method of a class by names.
package com.alipay.mobile.quinox.utils;

import java.lang.reflect.Method;

public class ReflectUtil {
    public static Object invokeMethod(String className, String methodName, Class<?>[] parameterTypes, Object[] args)
            throws Exception {
        Method method = Class.forName(className).getDeclaredMethod(methodName, parameterTypes);
        method.setAccessible(true);
        return method.invoke(null, args);
    }
}
