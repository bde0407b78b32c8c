// Stand-in for DexAOP's public interceptor categories.
package com.alipay.dexaop;

public enum InterceptorCategory {
    Monitor(InternalCategory.Monitor),
    Normal(InternalCategory.Normal),
    Min(InternalCategory.Min);

    private final InternalCategory mInternal;

    InterceptorCategory(InternalCategory internal) {
        mInternal = internal;
    }

    public InternalCategory toInternal() {
        return mInternal;
    }
}
