// Stand-in for DexAOP's PointInterceptor: sees a woven call and decides whether and how the
// original method (reached through the Invoker) runs.
package com.alipay.dexaop.proxy;

public interface PointInterceptor<I> {
    Object onMethodInvoke(I instance, Invoker<I> invoker, Object[] params) throws Throwable;

    abstract class Invoker<I> {
        public final String methodName;
        public final Class[] paramTypes;
        public final Class returnType;
        public final String methodKey;

        public Invoker(String methodName, Class[] paramTypes, Class returnType, String methodKey) {
            this.methodName = methodName;
            this.paramTypes = paramTypes;
            this.returnType = returnType;
            this.methodKey = methodKey;
        }

        public abstract Object invokeMethod(I instance, Object... args) throws Throwable;
    }
}
