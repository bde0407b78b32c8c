/*
 * Single-method result callback whose default onException forwards errors to onReceive, so one
 * lambda handles both success and failure.
 */
package com.beldanex.fans.framework;

@FunctionalInterface
public interface NativeResultCallback extends NativeExceptionCallback {

    void onReceive(NativeResult nativeResult);

    @Override
    default void onException(NativeResult result) {
        onReceive(result);
    }

}
