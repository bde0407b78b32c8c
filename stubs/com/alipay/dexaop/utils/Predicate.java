// Stand-in for DexAOP's Predicate.
package com.alipay.dexaop.utils;

public interface Predicate<T> {
    boolean test(T t);
}
