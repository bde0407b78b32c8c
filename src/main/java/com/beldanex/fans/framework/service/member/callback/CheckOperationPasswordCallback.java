/*
 * Receives the outcome of an operation-password check, and the exception path is routed into
 * onReceive with a null token, so callers must null-check it.
 */
package com.beldanex.fans.framework.service.member.callback;

import com.beldanex.fans.framework.NativeExceptionCallback;
import com.beldanex.fans.framework.NativeResult;

@FunctionalInterface
public interface CheckOperationPasswordCallback extends NativeExceptionCallback {
    @Override
    default void onException(NativeResult result) {
        onReceive(result, null);
    }

    void onReceive(NativeResult result, String token);
}
