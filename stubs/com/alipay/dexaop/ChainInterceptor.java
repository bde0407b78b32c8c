// Stand-in for DexAOP's ChainInterceptor: one link of an interceptor chain around a woven call.
package com.alipay.dexaop;

public interface ChainInterceptor<I, R> {
    R intercept(Chain<I, R> chain) throws Throwable;
}
