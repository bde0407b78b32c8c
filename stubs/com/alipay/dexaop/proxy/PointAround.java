// Stand-in for DexAOP's PointAround: called before and after a woven call.
package com.alipay.dexaop.proxy;

public interface PointAround<I> {
    void onBefore(I instance, Object[] params);

    void onAfter(I instance, Object[] params, Object result);
}
