/*
 * Adapts a PointInterceptor so it can sit in a sorted ChainInterceptor chain. Each intercept
 * builds an Invoker that describes the chained call and hands it to the PointInterceptor. The
 * PointInterceptor's return value becomes the chain result, and calling the Invoker continues the
 * chain.
 */
package com.alipay.dexaop;

import com.alipay.dexaop.proxy.PointInterceptor;

public class ChainInterceptorCompat<I, R> implements ChainInterceptor<I, R> {

    final PointInterceptor<I> mPointInterceptor;

    public ChainInterceptorCompat(PointInterceptor<I> pointInterceptor) {
        this.mPointInterceptor = pointInterceptor;
    }

    @Override
    public R intercept(Chain<I, R> chain) throws Throwable {
        PointInterceptor.Invoker<I> invoker = new PointInterceptor.Invoker<I>(
                chain.proxyMethodName(), chain.getParamTypes(), chain.getReturnType(),
                chain.getMethodKey()) {

            @Override
            public Object invokeMethod(I instance, Object... args) throws Throwable {
                // Reference comparison: args are copied into chain.params only when the
                // PointInterceptor passed a different array. args must not be longer than
                // chain.params, or arraycopy throws.
                if (args != chain.getParams()) {
                    System.arraycopy(args, 0, chain.params, 0, args.length);
                }
                return chain.proceed();
            }
        };
        return (R) mPointInterceptor
                .onMethodInvoke(chain.getInstance(), invoker, chain.getParams());
    }

    public PointInterceptor<I> getPointInterceptor() {
        return mPointInterceptor;
    }
}
