// Stand-in for DexAOP's sampling chain: an InterceptorChain that also adds up the time spent in
// each interceptor.
package com.alipay.dexaop;

import com.alipay.dexaop.proxy.PointInterceptor;

import java.util.List;

public class PerfSampleInterceptorChain<T> extends InterceptorChain<T> {
    public long interceptorNanos;

    public PerfSampleInterceptorChain(String origin, T instance, Object[] params,
            PointInterceptor.Invoker<T> invoker, List<SortChainInterceptor<?, ?>> interceptors,
            ChainContext context) {
        super(origin, instance, params, invoker, interceptors, context);
    }

    @Override
    protected Object callInterceptor(ChainInterceptor interceptor) throws Throwable {
        long start = System.nanoTime();
        try {
            return super.callInterceptor(interceptor);
        } finally {
            interceptorNanos += System.nanoTime() - start;
        }
    }
}
