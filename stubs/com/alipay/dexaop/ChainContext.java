// Stand-in for DexAOP's ChainContext: per-call state of one chain (the entry stack and what
// happened to the original method).
package com.alipay.dexaop;

import com.alipay.dexaop.utils.StackTraceHolder;

public class ChainContext {
    private final StackTraceHolder mStackTraceHolder;
    private final InterceptResult mInterceptResult = new InterceptResult();

    public ChainContext(StackTraceHolder stackTraceHolder) {
        mStackTraceHolder = stackTraceHolder;
    }

    public StackTraceHolder getStackTraceHolder() {
        return mStackTraceHolder;
    }

    public InterceptResult getInterceptResult() {
        return mInterceptResult;
    }
}
