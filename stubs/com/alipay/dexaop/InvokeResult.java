// Stand-in for DexAOP's InvokeResult: the outcome of processInvokeManual.
package com.alipay.dexaop;

public class InvokeResult {
    public final InterceptResult mInterceptResult;
    public Throwable mThrowable;

    public InvokeResult(InterceptResult interceptResult) {
        mInterceptResult = interceptResult;
    }
}
