// Stand-in for DexAOP's PrefixPredicate: a stack frame whose class starts with the prefix (and,
// when a method is given, has that method name).
package com.alipay.dexaop.utils;

public class PrefixPredicate implements Predicate<StackTraceElement> {
    private final String mPrefix;
    private final String mMethod;

    public PrefixPredicate(String prefix, String method) {
        mPrefix = prefix;
        mMethod = method;
    }

    @Override
    public boolean test(StackTraceElement e) {
        return e.getClassName().startsWith(mPrefix) && (mMethod == null || mMethod.equals(e.getMethodName()));
    }
}
