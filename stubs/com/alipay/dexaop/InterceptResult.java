// Stand-in for DexAOP's InterceptResult: whether the original method ran and what it threw.
package com.alipay.dexaop;

public class InterceptResult {
    public boolean invokerCalled;
    public Throwable invokerException;
}
