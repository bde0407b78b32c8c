// Stand-in for DexAOP's NewInstanceListener: told of each object a woven constructor creates.
package com.alipay.dexaop.proxy;

public interface NewInstanceListener {
    void onNewInstance(Object instance);
}
