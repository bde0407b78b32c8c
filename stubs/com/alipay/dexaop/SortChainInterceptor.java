// Stand-in for DexAOP's SortChainInterceptor: a ChainInterceptor with its internal priority;
// lists of them sort highest priority first.
package com.alipay.dexaop;

import com.alipay.dexaop.proxy.PointAroundInterceptor;

public class SortChainInterceptor<I, R> implements Comparable<SortChainInterceptor<?, ?>> {
    private final ChainInterceptor<I, R> mChainInterceptor;
    private final int mPriority;
    private final boolean mDupCheck;

    public SortChainInterceptor(ChainInterceptor<I, R> chainInterceptor, int priority,
            boolean dupCheck) {
        mChainInterceptor = chainInterceptor;
        mPriority = priority;
        mDupCheck = dupCheck;
    }

    public ChainInterceptor<I, R> getChainInterceptor() {
        return mChainInterceptor;
    }

    public int getPriority() {
        return mPriority;
    }

    /**
     * True for the interceptor itself or for the wrapper of the given PointInterceptor/PointAround.
     */
    public boolean match(Object interceptor) {
        if (mChainInterceptor == interceptor) {
            return true;
        }
        if (mChainInterceptor instanceof ChainInterceptorCompat) {
            return ((ChainInterceptorCompat) mChainInterceptor).getPointInterceptor() == interceptor;
        }
        if (mChainInterceptor instanceof PointAroundInterceptor) {
            return ((PointAroundInterceptor) mChainInterceptor).getPointAround() == interceptor;
        }
        return false;
    }

    @Override
    public int compareTo(SortChainInterceptor<?, ?> other) {
        return Integer.compare(other.mPriority, mPriority);
    }
}
