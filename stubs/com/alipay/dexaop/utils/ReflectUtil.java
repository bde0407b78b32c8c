// Stand-in for DexAOP's ReflectUtil: calls a static no-argument method by class and method name.
package com.alipay.dexaop.utils;

import java.lang.reflect.Method;

public class ReflectUtil {
    public static Object invokeMethod(String className, String methodName) throws Exception {
        Method method = Class.forName(className).getDeclaredMethod(methodName);
        method.setAccessible(true);
        return method.invoke(null);
    }
}
