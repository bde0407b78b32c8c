// Stand-in for DexAOP's StackTraceHolder: the stack of an intercepted call, taken when first
// asked for, from just below the last frame that one of the predicates marks as the entry.
package com.alipay.dexaop.utils;

import java.util.Arrays;
import java.util.List;

public class StackTraceHolder {
    private final List<Predicate<StackTraceElement>> mEntryPredicates;
    private Throwable mThrowable;
    private StackTraceElement[] mStack;

    public StackTraceHolder(List<Predicate<StackTraceElement>> entryPredicates, Throwable throwable) {
        mEntryPredicates = entryPredicates;
        mThrowable = throwable;
    }

    public StackTraceElement[] getStackTrace() {
        if (mStack == null) {
            if (mThrowable == null) {
                mThrowable = new Throwable();
            }
            StackTraceElement[] all = mThrowable.getStackTrace();
            int from = 0;
            for (int i = 0; i < all.length; i++) {
                for (Predicate<StackTraceElement> p : mEntryPredicates) {
                    if (p.test(all[i])) {
                        from = i + 1;
                    }
                }
            }
            mStack = Arrays.copyOfRange(all, from, all.length);
        }
        return mStack;
    }
}
