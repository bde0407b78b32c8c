/*
 * Delivers a fetch result with its verification id to a single method.
 */
package com.beldanex.fans.foundation.face;

import com.beldanex.fans.framework.NativeExceptionCallback;
import com.beldanex.fans.framework.NativeResult;

@FunctionalInterface
public interface FetchZimIdCallback extends NativeExceptionCallback {

    void onReceive(NativeResult result, String zimId);

    /**
     * Failures come in with a null id, so implementations should check the result first.
     */
    @Override
    default void onException(NativeResult result) {
        onReceive(result, null);
    }
}
