// Stand-in for DexAOP's ClassNamePredicate: a stack frame of exactly that class.
package com.alipay.dexaop.utils;

public class ClassNamePredicate implements Predicate<StackTraceElement> {
    private final String mClassName;

    public ClassNamePredicate(String className) {
        mClassName = className;
    }

    @Override
    public boolean test(StackTraceElement e) {
        return mClassName.equals(e.getClassName());
    }
}
