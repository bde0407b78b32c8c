// Stand-in for DexAOP's ErrorReporter: reports, on System.err, chains whose interceptors swallowed
// the original call and registrations that share one priority.
package com.alipay.dexaop;

import java.util.List;

public class ErrorReporter {
    public static void checkIntercepted(Chain chain, List<SortChainInterceptor<?, ?>> interceptors,
            InvokeResult invokeResult, Throwable t) {
        if (chain instanceof InterceptorChain && !((InterceptorChain) chain).mContext
                .getInterceptResult().invokerCalled) {
            System.err.println("DexAOP: " + ((InterceptorChain) chain).getOrigin()
                    + " intercepted by " + interceptors.size() + " interceptor(s)"
                    + (t == null ? "" : ", threw " + t));
        }
    }

    public static void checkPriorityConflict(String name, SortChainInterceptor<?, ?> added,
            List<SortChainInterceptor<?, ?>> list) {
        System.err.println("DexAOP: priority " + added.getPriority() + " of "
                + added.getChainInterceptor().getClass().getName() + " already used on "
                + (name == null ? "global" : name));
    }
}
