/*
 * Callback for an error NativeResult; NativeResultCallback and the order-info Callback forward it
 * to onReceive.
 */
package com.beldanex.fans.framework;

@FunctionalInterface
public interface NativeExceptionCallback {

    void onException(NativeResult result);

}
