// Stand-in for DexAOP's adapter that puts a PointAround into a chain.
package com.alipay.dexaop.proxy;

import com.alipay.dexaop.Chain;
import com.alipay.dexaop.ChainInterceptor;

public class PointAroundInterceptor<I> implements ChainInterceptor<I, Object> {
    private final PointAround<I> mPointAround;

    public PointAroundInterceptor(PointAround<I> pointAround) {
        mPointAround = pointAround;
    }

    public PointAround<I> getPointAround() {
        return mPointAround;
    }

    @Override
    public Object intercept(Chain<I, Object> chain) throws Throwable {
        mPointAround.onBefore(chain.getInstance(), chain.getParams());
        Object result = chain.proceed();
        mPointAround.onAfter(chain.getInstance(), chain.getParams(), result);
        return result;
    }
}
