// Stand-in for DexAOP's DeadLoopListener: asked when a woven loop may never end.
package com.alipay.dexaop.proxy;

public interface DeadLoopListener {
    int maybeDeadLoop(String id);
}
