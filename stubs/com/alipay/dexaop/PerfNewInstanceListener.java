// Stand-in for DexAOP's timing wrapper of a NewInstanceListener.
package com.alipay.dexaop;

import com.alipay.dexaop.proxy.NewInstanceListener;

public class PerfNewInstanceListener implements NewInstanceListener {
    public static volatile boolean sUsed;
    public final NewInstanceListener mOrigin;
    public final String mTargetCtorId;
    public long nanos;

    public PerfNewInstanceListener(NewInstanceListener origin, String targetCtorId) {
        mOrigin = origin;
        mTargetCtorId = targetCtorId;
        sUsed = true;
    }

    @Override
    public void onNewInstance(Object instance) {
        long start = System.nanoTime();
        mOrigin.onNewInstance(instance);
        nanos += System.nanoTime() - start;
    }
}
