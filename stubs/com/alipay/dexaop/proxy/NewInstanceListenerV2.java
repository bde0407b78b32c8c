// Stand-in for DexAOP's NewInstanceListenerV2: also told which constructor id fired.
package com.alipay.dexaop.proxy;

public interface NewInstanceListenerV2 extends NewInstanceListener {
    void onNewInstance(Object instance, String ctorId);
}
